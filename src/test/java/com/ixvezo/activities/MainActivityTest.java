/*
 * Checks MainActivity's chat against a local database and a live server. setUp gives the contact
 * three unread messages and three stored rows, opens the chat and keeps its ListView for the
 * tests. Tests cover loading history, sending and failing to send, tapping images that are local
 * or on the server, the adapter's loading animation, incoming messages and the menu.
 */
package com.ixvezo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import chatserver.ChatServer;

import com.ixvezo.Host;
import com.ixvezo.adapters.ZeroChatArrayAdapter;
import com.ixvezo.gamechat.R;
import com.ixvezo.providers.MessageProvider;
import com.ixvezo.services.ImageDownloaderService;
import com.ixvezo.util.ImageUtil;
import com.ixvezo.util.SQLiteHelperUtil;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Stands for an image already saved on the device; a tapped row holding it opens the viewer
     * rather than a download.
     */
    private static final String LOCAL_IMAGE = "content://media/external/images/media/7";

    private ChatServer chatServer;
    private String thumbnail;
    private ActivityController<MainActivity> controller;
    private ListView chat;

    @Before
    public void setUp() throws Exception {
        chatServer = Host.start();
        Host.logIn("Alice");
        Host.preferences().edit().putString("selectedUserName", "Bob").commit();
        // Seeds 3 unread for the contact, an incoming text, an own image with a local uri, and an
        // incoming image whose last argument is a server image id; "true" marks the user's own
        // messages, as the send test confirms.
        SQLiteHelperUtil.insertUserInfo(Host.context(), "", "Bob", 1);
        SQLiteHelperUtil.updateUserInfoUnreadMessages(Host.context(), "Bob", 3);
        thumbnail = ImageUtil.getStringFromBitmapThumbnail(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        SQLiteHelperUtil.insertMessage(Host.context(), "false", "Bob", "Hi Alice", "2026-12-16 10:00:00");
        SQLiteHelperUtil.insertImageMessage(Host.context(), "true", "Bob", thumbnail, "2026-12-16 10:01:00", LOCAL_IMAGE);
        SQLiteHelperUtil.insertImageMessage(Host.context(), "false", "Bob", thumbnail, "2026-12-16 10:02:00", "2026-12-16 10:01:59");

        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Host.context(), MainActivity.class).putExtra("selectedUserName", "Bob")).setup();
        chat = controller.get().findViewById(R.id.zero_chat);
    }

    @After
    public void tearDown() {
        chatServer.stop();
    }

    /**
     * Reads the MessageProvider behind a position in the chat adapter.
     */
    private MessageProvider row(int position) {
        return (MessageProvider) chat.getAdapter().getItem(position);
    }

    @Test
    public void openingAChatShowsItsHistoryAndClearsItsUnreadCount() {
        assertEquals("Bob", controller.get().getActionBar().getTitle());
        assertEquals(3, chat.getAdapter().getCount());
        assertEquals("Hi Alice", row(0).getChatMessageText());
        assertTrue(row(1).isImage());
        assertEquals(thumbnail, row(1).getChatMessageText());
        // Opening the chat must reset the contact's unread count to 0.
        assertEquals(0, SQLiteHelperUtil.getUnreadMessagesNumber(Host.context(), "Bob"));
    }

    @Test
    public void sendAddsStoresAndPostsTheMessage() {
        ((EditText) controller.get().findViewById(R.id.zero_chat_text)).setText("Hello Bob");
        controller.get().findViewById(R.id.zero_chat_send_button).performClick();
        Host.idle();

        // The sent text becomes a fourth row after the three seeded ones.
        assertEquals("Hello Bob", row(3).getChatMessageText());
        assertNull(ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = chatServer.messagesTo("Bob").get(0);
        assertEquals("Alice", sent.get("from"));
        assertEquals("Hello Bob", sent.get("message"));
        Cursor stored = SQLiteHelperUtil.getMessages(Host.context(), "Bob");
        stored.moveToLast();
        // Column 0 is "true" for the user's own message and column 1 holds its text.
        assertEquals("true", stored.getString(0));
        assertEquals("Hello Bob", stored.getString(1));
        stored.close();
    }

    @Test
    public void aMessageThatCannotReachTheServerIsReportedNotSent() {
        chatServer.stop();
        ((EditText) controller.get().findViewById(R.id.zero_chat_text)).setText("Hello Bob");
        controller.get().findViewById(R.id.zero_chat_send_button).performClick();
        Host.idle();
        assertEquals("Message not sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTappedImageIsShownWhenOnTheDeviceAndElseDownloaded() {
        // Row 1 has a local uri, so tapping it opens ImageViewActivity with that uri as
        // galleryImageUri.
        shadowOf(chat).performItemClick(1);
        Intent shown = Host.nextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(LOCAL_IMAGE, shown.getStringExtra("galleryImageUri"));

        // Row 2 only has a server id, so tapping it starts the download service with the id and
        // the position as the string "2", and shows that row's progress bar.
        shadowOf(chat).performItemClick(2);
        Intent download = shadowOf(controller.get()).getNextStartedService();
        assertEquals(ImageDownloaderService.class.getName(), download.getComponent().getClassName());
        assertEquals("2026-12-16 10:01:59", download.getStringExtra("timestampImageId"));
        assertEquals("2", download.getStringExtra("adapterViewPositionforImageUploading"));
        assertEquals(View.VISIBLE, chat.getAdapter().getView(2, null, chat).findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void aLoadingRowIsAnimatedInTheViewThatShowsIt() throws Exception {
        // Uses the adapter directly, so which view shows a loading row can be controlled.
        ZeroChatArrayAdapter adapter = new ZeroChatArrayAdapter(controller.get(), R.layout.chat_message_layout);
        adapter.add(new MessageProvider(true, "Alice", "Bob", thumbnail, true, "2026-12-16 10:00:00", "id1"));
        adapter.add(new MessageProvider(true, "Alice", "Bob", thumbnail, true, "2026-12-16 10:01:00", "id2"));
        adapter.add(new MessageProvider(false, "Alice", "Bob", "Hi", true, "2026-12-16 10:02:00", null));
        // Positions are registered as strings, here row 0.
        adapter.addLoadingViewPosition("0");
        // A view first bound to row 0 is reused for row 1, then a fresh view is bound to row 0;
        // only the view now showing row 0 should animate.
        View recycled = adapter.getView(0, null, chat);
        adapter.getView(1, recycled, chat);
        View loading = adapter.getView(0, null, chat);
        ProgressBar loadingBar = loading.findViewById(R.id.progress);
        // Polls up to 50 times at 100 ms, about five seconds, idling each time until the fresh
        // bar's progress moves.
        for (int wait = 0; wait < 50 && loadingBar.getProgress() == 0; wait++) {
            Thread.sleep(100);
            Host.idle();
        }
        // Cancels row 0's timer before asserting, so it stops updating the bar.
        adapter.getTimer("0").cancel();
        assertTrue(loadingBar.getProgress() > 0);
        assertEquals(0, ((ProgressBar) recycled.findViewById(R.id.progress)).getProgress());

        // Rebinding the loading view to a text row must hide its progress bar.
        adapter.getView(2, loading, chat);
        assertEquals(View.GONE, loading.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void incomingMessagesAreAddedAndStored() {
        controller.newIntent(new Intent().putExtra("incomingMessage", "How are you?"));
        // A marker-wrapped id followed by a thumbnail becomes an image row with that id as its
        // uri; both incoming messages are also stored, making 5 rows.
        controller.newIntent(new Intent().putExtra("incomingMessage", "LCimageIdParam_id9_LCimageIdParam" + thumbnail));

        assertEquals("How are you?", row(3).getChatMessageText());
        assertEquals("id9", row(4).getImageURI());
        assertEquals(thumbnail, row(4).getChatMessageText());
        Cursor stored = SQLiteHelperUtil.getMessages(Host.context(), "Bob");
        assertEquals(5, stored.getCount());
        stored.close();
    }

    @Test
    public void theMenuOpensTheCamera() {
        // The settings item starts nothing, while the camera item starts CamActivity.
        shadowOf(controller.get()).clickMenuItem(R.id.action_settings);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        shadowOf(controller.get()).clickMenuItem(R.id.menu_cam);
        assertEquals(CamActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
