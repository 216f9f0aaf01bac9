package com.ixvezo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import chatserver.ChatServer;

import com.ixvezo.Host;
import com.ixvezo.gamechat.R;
import com.ixvezo.providers.MessageProvider;
import com.ixvezo.util.ImageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CamActivityTest {

    private ChatServer chatServer;

    @Before
    public void setUp() throws Exception {
        chatServer = Host.start();
    }

    @After
    public void tearDown() {
        chatServer.stop();
    }

    @Test
    public void aPhotoTakenEndsInTheChatOnTheServerAndAsAMessageToTheContact() throws Exception {
        Host.logIn("Alice");
        Host.preferences().edit().putString("selectedUserName", "Bob").commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Host.context(), MainActivity.class).putExtra("selectedUserName", "Bob")).setup();
        shadowOf(main.get()).clickMenuItem(R.id.menu_cam);
        Intent camIntent = shadowOf(main.get()).getNextStartedActivity();
        main.pause();

        /* the camera app, which is the host's: it writes the photo and answers */
        CamActivity cam = Robolectric.buildActivity(CamActivity.class, camIntent).setup().get();
        Intent capture = shadowOf(cam).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Host.writePhoto(photo, 640, 480);
        shadowOf(cam).receiveResult(capture, Activity.RESULT_OK, null);
        assertNotNull(((android.widget.ImageView) cam.findViewById(R.id.cam_image_view)).getDrawable());

        Host.idle();
        main.resume();
        main.newIntent(Host.nextStartedActivity());
        Intent upload = Host.runNextService();
        main.newIntent(Host.nextStartedActivity());
        Host.idle();

        ListView chat = main.get().findViewById(R.id.zero_chat);
        MessageProvider imageRow = (MessageProvider) chat.getAdapter().getItem(0);
        assertTrue(imageRow.isImage());
        assertTrue(imageRow.getImageURI().startsWith("content://media/"));

        String imageId = upload.getStringExtra("timestampImageId");
        assertNotNull(chatServer.image("Bob", imageId));
        String message = chatServer.messagesTo("Bob").get(0).get("message");
        assertEquals(imageId, ImageUtil.getImagePathFromIncomingMessage(message));
        assertNotNull(ImageUtil.imageStringToBitmapImage(ImageUtil.getMiniSubStringFromIncomingMessage(message)));
        assertEquals("Alice", chatServer.messagesTo("Bob").get(0).get("from"));
    }
}
