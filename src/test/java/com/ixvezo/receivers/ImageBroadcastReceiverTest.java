/*
 * Checks what ImageBroadcastReceiver does with a broadcast built by CamActivityHelper for a photo
 * the user has taken. Each broadcast stores one more own message for the selected contact. The
 * visibility flags then decide whether a notification is posted, ChatBrowserActivity is started,
 * or nothing more happens.
 */
package com.ixvezo.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import chatserver.ChatServer;

import com.ixvezo.Host;
import com.ixvezo.activities.ChatBrowserActivity;
import com.ixvezo.helpers.CamActivityHelper;
import com.ixvezo.util.SQLiteHelperUtil;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageBroadcastReceiverTest {

    private ChatServer chatServer;
    private Uri photo;

    @Before
    public void setUp() throws Exception {
        chatServer = Host.start();
        Host.logIn("Alice");
        Host.preferences().edit().putString("selectedUserName", "Bob").commit();
        // Adds a user row for the logged-in user, whose unread count must still be 0 at the end.
        SQLiteHelperUtil.insertUserInfo(Host.context(), "", "Alice", 1);
        photo = Uri.fromFile(new File(Host.context().getCacheDir(), "photo.jpg"));
        Host.writePhoto(photo, 64, 48);
    }

    @After
    public void tearDown() {
        chatServer.stop();
    }

    /**
     * Broadcasts the photo intent, idles, and returns the contact's stored message count, which
     * grows by one per call.
     */
    private static int sendPhoto(Uri photo) {
        Host.context().sendBroadcast(CamActivityHelper.createImageBroadcastReceiverIntent(Host.context(),
                Host.preferences(), photo, 470, 320));
        Host.idle();
        Cursor cursor = SQLiteHelperUtil.getMessages(Host.context(), "Bob");
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void aPhotoSentOutsideTheChatIsStoredNotifiedOrShownAsTheFlagsSay() {
        NotificationManager notifications = (NotificationManager) Host.context().getSystemService(Context.NOTIFICATION_SERVICE);

        // While search is visible, the notification's tap intent carries the contact, the photo's
        // content uri and a non-empty mini thumbnail.
        Host.preferences().edit().putBoolean("isChatBrowserActivityWithSearchVisible", true).commit();
        assertEquals(1, sendPhoto(photo));
        Intent tapped = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals("Bob", tapped.getStringExtra("selectedUserName"));
        assertTrue(tapped.getStringExtra("incomingMessage").startsWith("content://media/"));
        assertTrue(tapped.getStringExtra("miniThumbString").length() > 0);

        // While the browser is visible, ChatBrowserActivity is started directly.
        Host.preferences().edit().putBoolean("isChatBrowserActivityWithSearchVisible", false)
                .putBoolean("isChatBrowserActivityVisible", true).commit();
        assertEquals(2, sendPhoto(photo));
        assertEquals(ChatBrowserActivity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());

        // With both flags off, the photo is only stored and nothing is started.
        Host.preferences().edit().putBoolean("isChatBrowserActivityVisible", false).commit();
        assertEquals(3, sendPhoto(photo));
        assertNull(Host.nextStartedActivity());

        Cursor stored = SQLiteHelperUtil.getMessages(Host.context(), "Bob");
        // Every stored photo is marked "true", as sent by the user.
        while (stored.moveToNext()) {
            assertEquals("true", stored.getString(0));
        }
        stored.close();
        assertEquals(0, SQLiteHelperUtil.getUnreadMessagesNumber(Host.context(), "Alice"));
    }
}
