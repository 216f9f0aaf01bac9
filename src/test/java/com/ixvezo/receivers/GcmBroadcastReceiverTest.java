/*
 * Checks GcmBroadcastReceiver, fed through broadcasts, against a live server and the local
 * database. The preference flags decide whether an incoming message becomes a notification, starts
 * ChatBrowserActivity or MainActivity, or is only stored. For an image message in an open chat,
 * the test goes on through download, display and deletion of the image on the server.
 */
package com.ixvezo.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import chatserver.ChatServer;

import com.ixvezo.Host;
import com.ixvezo.activities.ChatBrowserActivity;
import com.ixvezo.activities.ImageViewActivity;
import com.ixvezo.activities.MainActivity;
import com.ixvezo.gamechat.R;
import com.ixvezo.providers.MessageProvider;
import com.ixvezo.util.ImageUtil;
import com.ixvezo.util.SQLiteHelperUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GcmBroadcastReceiverTest {

    private ChatServer chatServer;
    private String thumbnail;

    @Before
    public void setUp() throws Exception {
        chatServer = Host.start();
        Host.logIn("Alice");
        SQLiteHelperUtil.insertUserInfo(Host.context(), "", "Bob", 1);
        thumbnail = ImageUtil.getStringFromBitmapThumbnail(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
    }

    @After
    public void tearDown() {
        chatServer.stop();
    }

    /**
     * Sends a broadcast with the contact in fromUserName and the payload in CCS, then idles so the
     * receiver's work is done.
     */
    private static void push(String from, String message) {
        Host.context().sendBroadcast(new Intent(GcmBroadcastReceiver.RECEIVE_INTENT)
                .putExtra("fromUserName", from).putExtra("CCS", message));
        Host.idle();
    }

    /**
     * Joins column 1 and column 3 of the last row; the assertions expect column 3 to be empty for
     * text and to hold the image id for images.
     */
    private static String lastStored(String user) {
        Cursor cursor = SQLiteHelperUtil.getMessages(Host.context(), user);
        cursor.moveToLast();
        String stored = cursor.getString(1) + "|" + cursor.getString(3);
        cursor.close();
        return stored;
    }

    @Test
    public void aTextAndAPhotoFromAnotherUserReachTheChatAndThePhotoIsFetchedShownAndDeleted() throws Exception {
        Host.preferences().edit().putString("selectedUserName", "Bob").commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Host.context(), MainActivity.class).putExtra("selectedUserName", "Bob")).setup();
        ListView chat = main.get().findViewById(R.id.zero_chat);

        push("Bob", "Hello Alice");
        // The receiver starts an activity, and its intent is passed to the open chat, which adds
        // the message.
        main.newIntent(Host.nextStartedActivity());
        assertEquals("Hello Alice", ((MessageProvider) chat.getAdapter().getItem(0)).getChatMessageText());

        String photo = ImageUtil.getStringFromBitmap(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
        // Puts a 640x480 photo on the server under the logged-in user and id img1, which the
        // pushed image message then names.
        Host.post("uploadcamimage", "{\"name\":\"Alice\",\"imageId\":\"img1\",\"imageBase64String\":\"" + photo + "\"}");
        push("Bob", "LCimageIdParam_img1_LCimageIdParam" + thumbnail);
        main.newIntent(Host.nextStartedActivity());
        assertEquals("img1", ((MessageProvider) chat.getAdapter().getItem(1)).getImageURI());

        // Tapping the row starts the download service; running it starts two activities in turn,
        // the image viewer and an update for the chat that switches the row to a local uri.
        shadowOf(chat).performItemClick(1);
        Host.runNextService();
        Intent showImage = Host.nextStartedActivity();
        main.newIntent(Host.nextStartedActivity());
        assertTrue(((MessageProvider) chat.getAdapter().getItem(1)).getImageURI().startsWith("content://media/"));

        ImageViewActivity shown = Robolectric.buildActivity(ImageViewActivity.class, showImage).setup().get();
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        // The shown bitmap is expected to be 480 wide and 640 high, with the uploaded dimensions
        // swapped.
        assertEquals(480, bitmap.getWidth());
        assertEquals(640, bitmap.getHeight());

        // After idling, the next service run must remove img1 from the server.
        Host.idle();
        Host.runNextService();
        assertNull(chatServer.image("Alice", "img1"));
    }

    @Test
    public void aMessageIsDeliveredStoredOrNotifiedAsTheFlagsSay() {
        NotificationManager notifications = (NotificationManager) Host.context().getSystemService(Context.NOTIFICATION_SERVICE);

        // While search is visible, a notification is posted whose tap opens ChatBrowserActivity
        // for the contact, and the message is stored.
        Host.preferences().edit().putBoolean("isChatBrowserActivityWithSearchVisible", true).commit();
        push("Bob", "one");
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ChatBrowserActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals("Bob", tapped.getStringExtra("selectedUserName"));
        assertEquals("one|", lastStored("Bob"));

        // While the browser is visible, the receiver starts ChatBrowserActivity directly.
        Host.preferences().edit().putBoolean("isChatBrowserActivityWithSearchVisible", false)
                .putBoolean("isChatBrowserActivityVisible", true).commit();
        push("Bob", "two");
        assertEquals(ChatBrowserActivity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());
        assertEquals("two|", lastStored("Bob"));

        Host.preferences().edit().putBoolean("isChatBrowserActivityVisible", false)
                .putBoolean("isApplicationExited", true).commit();
        notifications.cancelAll();
        push("Bob", "three");
        assertEquals(1, shadowOf(notifications).size());

        // With every flag off, an image is only stored with its thumbnail and id, and the unread
        // count reaches 4 after the four pushes so far.
        Host.preferences().edit().putBoolean("isApplicationExited", false).commit();
        push("Bob", "LCimageIdParam_img2_LCimageIdParam" + thumbnail);
        assertNull(Host.nextStartedActivity());
        assertEquals(thumbnail + "|img2", lastStored("Bob"));
        assertEquals(4, SQLiteHelperUtil.getUnreadMessagesNumber(Host.context(), "Bob"));

        // With MainActivity as the last visible activity, the started intent carries the text as
        // incomingMessage.
        Host.preferences().edit().putString("lastVisibleActivity", "MainActivity").commit();
        push("Bob", "five");
        assertEquals("five", Host.nextStartedActivity().getStringExtra("incomingMessage"));
    }

    @Test
    public void theImageViewClosesWithoutAnImage() {
        // Opened without extras, the image viewer finishes at once.
        assertTrue(Robolectric.buildActivity(ImageViewActivity.class).setup().get().isFinishing());
    }
}
