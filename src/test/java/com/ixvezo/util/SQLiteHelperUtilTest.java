/*
 * Checks that credentials stored through SQLiteHelperUtil are found by email. Two users are
 * stored, so a count of one shows the lookup filters rather than returning every row.
 */
package com.ixvezo.util;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.ixvezo.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SQLiteHelperUtilTest {

    @Test
    public void storedCredentialsAreFoundByEmail() throws Exception {
        Host.newProcess();
        SQLiteHelperUtil.insertUserCredentials(Host.context(), "ann@example.com", "secret");
        SQLiteHelperUtil.insertUserCredentials(Host.context(), "bob@example.com", "other");

        Cursor cursor = SQLiteHelperUtil.getUserPwdByEmail(Host.context(), "ann@example.com");
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        // Column 1 of the row is the password.
        assertEquals("secret", cursor.getString(1));
        cursor.close();
    }
}
