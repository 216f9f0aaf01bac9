/*
 * Runs the camera flow end to end against a chat server that each test starts fresh. The chat
 * screen's camera menu starts CamActivity, which asks for an image capture. The returned photo is
 * uploaded by ImageUploaderService and sent to the contact as a message. setUp and tearDown share
 * one server handle. The second test stops that server early to check that both the upload service
 * and the send-message task report failure with a toast.
 */
package com.ixvezo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.ListView;

import chatserver.ChatServer;

import com.ixvezo.Host;
import com.ixvezo.gamechat.R;
import com.ixvezo.helpers.CamActivityRESTHelper;
import com.ixvezo.providers.MessageProvider;
import com.ixvezo.services.ImageUploaderService;
import com.ixvezo.util.ImageUtil;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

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
        // The contact is named both in preferences and in the intent extra, so every step of the
        // flow resolves the same contact.
        Host.preferences().edit().putString("selectedUserName", "Bob").commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Host.context(), MainActivity.class).putExtra("selectedUserName", "Bob")).setup();
        shadowOf(main.get()).clickMenuItem(R.id.menu_cam);
        // Captures the intent the camera menu would start, so it can be fed into CamActivity by
        // hand.
        Intent camIntent = shadowOf(main.get()).getNextStartedActivity();
        // Pausing the chat mirrors the camera screen covering it; it is resumed only after the
        // photo has been handled.
        main.pause();

        /* the camera app, which is the host's: it writes the photo and answers */
        CamActivity cam = Robolectric.buildActivity(CamActivity.class, camIntent).setup().get();
        // CamActivity must itself ask for an image capture; the EXTRA_OUTPUT uri it passes is
        // where the test, acting as the camera app, writes a 640x480 photo.
        Intent capture = shadowOf(cam).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Host.writePhoto(photo, 640, 480);
        // The result carries no data because the photo already sits at the EXTRA_OUTPUT uri.
        shadowOf(cam).receiveResult(capture, Activity.RESULT_OK, null);
        ImageView shown = cam.findViewById(R.id.cam_image_view);
        assertNotNull(shown.getDrawable());
        DisplayMetrics screen = ImageUtil.getDisplayMetrics(cam.getWindowManager());
        // The preview is expected to be sized to the full screen width and height.
        assertEquals(screen.widthPixels, shown.getLayoutParams().width);
        assertEquals(screen.heightPixels, shown.getLayoutParams().height);

        // Each activity started in the background is passed to the resumed chat with newIntent, in
        // order; the upload service's intent is kept so its image id can be looked up on the
        // server.
        Host.idle();
        main.resume();
        main.newIntent(Host.nextStartedActivity());
        Intent upload = Host.runNextService();
        main.newIntent(Host.nextStartedActivity());
        Host.idle();

        ListView chat = main.get().findViewById(R.id.zero_chat);
        MessageProvider imageRow = (MessageProvider) chat.getAdapter().getItem(0);
        assertTrue(imageRow.isImage());
        // The sender's own row points at the local media copy rather than at the server id.
        assertTrue(imageRow.getImageURI().startsWith("content://media/"));

        String imageId = upload.getStringExtra("timestampImageId");
        // The server must hold the image under the contact and the upload's id, and the message
        // must carry that id plus a mini thumbnail that decodes to a bitmap.
        assertNotNull(chatServer.image("Bob", imageId));
        String message = chatServer.messagesTo("Bob").get(0).get("message");
        assertEquals(imageId, ImageUtil.getImagePathFromIncomingMessage(message));
        assertNotNull(ImageUtil.imageStringToBitmapImage(ImageUtil.getMiniSubStringFromIncomingMessage(message)));
        assertEquals("Alice", chatServer.messagesTo("Bob").get(0).get("from"));
    }

    @Test
    public void aPhotoOrItsMessageThatCannotReachTheServerIsReportedNotSent() throws Exception {
        Host.logIn("Alice");
        File photo = new File(Host.context().getCacheDir(), "photo.jpg");
        Host.writePhoto(Uri.fromFile(photo), 64, 48);
        // With the server stopped before anything runs, both the upload and the later message
        // fail.
        chatServer.stop();

        Host.context().startService(new Intent(Host.context(), ImageUploaderService.class)
                .putExtra("imageFilePath", photo.getPath()).putExtra("selectedUserName", "Bob")
                .putExtra("timestampImageId", "2026-12-16 10:00:00").putExtra("basicAuthStringBase64", "Basic dGVzdA=="));
        Host.runNextService();
        Host.idle();
        assertEquals("Photo not sent", ShadowToast.getTextOfLatestToast());
        // A failed upload sends no broadcast, so no image message follows it.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());

        // Resetting lets the next assertion prove that the toast comes from the message task and
        // not the upload.
        ShadowToast.reset();
        // Arguments are recipient, message, sender and auth; the message has the image-id marker
        // shape the upload produces.
        new CamActivityRESTHelper(Host.context()).new RESTSendMessageToName()
                .execute("Bob", "LCimageIdParam_2026-12-16 10:00:00_LCimageIdParam", "Alice", "Basic dGVzdA==");
        Host.idle();
        assertEquals("Photo not sent", ShadowToast.getTextOfLatestToast());
    }
}
