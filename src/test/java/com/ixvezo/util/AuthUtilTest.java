/*
 * Pins the exact URL-encoded parameter strings AuthUtil builds for user data, image upload and
 * image deletion, including their leading separator and which values get encoded.
 */
package com.ixvezo.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthUtilTest {

    @Test
    public void userParametersLeaveOutAnEmptyGender() throws Exception {
        assertEquals("&name=Ann+Lee&regId=r%2F1&gender=female", AuthUtil.getUrlEncodedParameters("Ann Lee", "r/1", "female"));
        // The literal "empty parmeter" as gender makes the gender pair disappear.
        assertEquals("&name=Ann&regId=r1", AuthUtil.getUrlEncodedParameters("Ann", "r1", "empty parmeter"));
    }

    @Test
    public void uploadParametersCarryTheImage() throws Exception {
        // The three-argument form has no leading "&", encodes the id's spaces and colons, and
        // passes the image string through unchanged; the two-argument form starts with "&" and
        // percent-encodes "+", "/" and "=".
        assertEquals("name=Ann&imageId=2026-12-16+10%3A00%3A00&imageBase64String=a+b/=",
                AuthUtil.getUrlEncodedParametersToUploadImage("Ann", "2026-12-16 10:00:00", "a+b/="));
        assertEquals("&name=Ann&imageBase64String=a%2Bb%2F%3D", AuthUtil.getUrlEncodedParametersToUploadImage("Ann", "a+b/="));
    }

    @Test
    public void deleteParametersNameTheUserAndTheImage() throws Exception {
        // The delete form starts with "?" and takes the image id first, then the name.
        assertEquals("?name=Ann&imageId=id+1", AuthUtil.getUrlEncodedParametersToDeleteImageFromDB("id 1", "Ann"));
    }
}
