/*
 * Checks ImageUtil and JSONUtil under Robolectric. It covers splitting the chat's image messages,
 * turning bitmaps into Base64 text and back, reading the server's stored uploads as bitmaps, and
 * shrinking and rotating a photo file. Each test builds its own input, so none depends on another.
 */
package com.ixvezo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;

import com.ixvezo.Host;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {

    @Test
    public void anImageMessageIsTakenApartAsMainActivityDoes() {
        // The form tested is the marker LCimageIdParam_, then the image path (spaces allowed),
        // then the marker _LCimageIdParam, then the thumbnail text, whose Base64 characters +, /
        // and = must be kept.
        String message = "LCimageIdParam_2026-12-16 10:00:00_LCimageIdParamTHUMB+/=";
        assertTrue(ImageUtil.isImageMessage(message));
        assertEquals("2026-12-16 10:00:00", ImageUtil.getImagePathFromIncomingMessage(message));
        assertEquals("THUMB+/=", ImageUtil.getMiniSubStringFromIncomingMessage(message));

        // Each of these, null included, must be refused and give null for both parts rather than
        // throw.
        for (String other : new String[] { "Hello", "", null, "LCimageIdParam_no suffix", "x LCimageIdParam_1_LCimageIdParam" }) {
            assertFalse(ImageUtil.isImageMessage(other));
            assertNull(ImageUtil.getImagePathFromIncomingMessage(other));
            assertNull(ImageUtil.getMiniSubStringFromIncomingMessage(other));
        }
    }

    @Test
    public void bitmapsGoToBase64TextAndBack() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);

        Bitmap back = ImageUtil.imageStringToBitmapImage(ImageUtil.getStringFromBitmap(bitmap));
        assertEquals(320, back.getWidth());
        assertEquals(240, back.getHeight());

        // The thumbnail must decode smaller on both sides than 320 by 240, and null or non-Base64
        // text must give null.
        Bitmap thumbnail = ImageUtil.imageStringToBitmapImage(ImageUtil.getStringFromBitmapThumbnail(bitmap));
        assertTrue(thumbnail.getWidth() < 320 && thumbnail.getHeight() < 240);

        assertNull(ImageUtil.imageStringToBitmapImage(null));
        assertNull(ImageUtil.imageStringToBitmapImage("not base64 !"));
    }

    @Test
    public void theServersStoredUploadIsReadAsBitmaps() throws Exception {
        String image = ImageUtil.getStringFromBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        String upload = "{\"name\":\"Alice\",\"imageId\":\"1\",\"imageBase64String\":\"" + image + "\"}";

        List<Bitmap> one = JSONUtil.readJsonStream(new ByteArrayInputStream(upload.getBytes(StandardCharsets.UTF_8)));
        assertEquals(1, one.size());
        assertEquals(40, one.get(0).getWidth());

        // An array gives one bitmap per element, where the single object above gave a list of one.
        String two = "[" + upload + "," + upload + "]";
        assertEquals(2, JSONUtil.readJsonStream(new ByteArrayInputStream(two.getBytes(StandardCharsets.UTF_8))).size());
    }

    @Test
    public void aPhotoIsDecodedNoLargerThanItNeeds() throws Exception {
        File photo = new File(Host.context().getCacheDir(), "photo.jpg");
        Host.writePhoto(Uri.fromFile(photo), 1600, 1200);

        // From 1600 by 1200 this gives 400 wide by 300 high, so the second argument is the height
        // and the third the width.
        Bitmap resized = ImageUtil.getResizedBitmap(photo.getPath(), 300, 400);
        assertEquals(400, resized.getWidth());
        assertEquals(300, resized.getHeight());

        // A quarter turn swaps the sides: 400 by 300 becomes 300 by 400.
        Bitmap turned = ImageUtil.rotateBitmap(resized, 90.0F);
        assertEquals(300, turned.getWidth());
        assertEquals(400, turned.getHeight());
    }
}
