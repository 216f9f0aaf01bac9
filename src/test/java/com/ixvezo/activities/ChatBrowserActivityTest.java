/*
 * Checks ChatBrowserActivity against a live chat server seeded in setUp with two more users.
 * Searches go through the search field and button, results build up in the list, and a tapped row
 * opens MainActivity. Visibility and exit flags are written to shared preferences across the
 * lifecycle. An incoming-notification intent is either forwarded to the chat or turned into an
 * unread count shown in the list.
 */
package com.ixvezo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import chatserver.ChatServer;

import com.ixvezo.Host;
import com.ixvezo.gamechat.R;
import com.ixvezo.util.AuthUtil;
import com.ixvezo.util.SQLiteHelperUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChatBrowserActivityTest {

    private ChatServer chatServer;

    @Before
    public void setUp() throws Exception {
        chatServer = Host.start();
        Host.logIn("Alice");
        // Registers two extra users on the server through the adduser endpoint, so name and email
        // searches have something to find.
        Host.post("adduser", AuthUtil.getAddUserUrlEncodedParameters("Bob", "bob-device", "male", "bob@example.com"));
        Host.post("adduser", AuthUtil.getAddUserUrlEncodedParameters("Carol", "carol-device", "female", "carol@example.com"));
    }

    @After
    public void tearDown() {
        chatServer.stop();
    }

    /**
     * Types the query, presses search and idles, so the server reply is in the list before the
     * caller asserts.
     */
    private static void find(ChatBrowserActivity activity, String nameOrEmail) {
        ((EditText) activity.findViewById(R.id.chat_browser_search_text)).setText(nameOrEmail);
        activity.findViewById(R.id.chat_browser_search_button).performClick();
        Host.idle();
    }

    /**
     * Builds the row with a null convertView, so the name comes from a freshly bound view.
     */
    private static String rowName(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.chat_browser_row_name))
                .getText().toString();
    }

    @Test
    public void contactsFoundOnTheServerAreListedAndATapOpensTheirChat() {
        ChatBrowserActivity activity = Robolectric.buildActivity(ChatBrowserActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_search);
        find(activity, "Bob");
        // The second search is by email, and the result is appended: the list ends with both users
        // in search order.
        find(activity, "carol@example.com");

        ListView list = activity.findViewById(R.id.chat_browser_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Bob", rowName(list, 0));
        assertEquals("Carol", rowName(list, 1));

        // Tapping a row must start MainActivity for that user and also save the user as
        // selectedUserName in preferences.
        shadowOf(list).performItemClick(1);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Carol", chat.getStringExtra("selectedUserName"));
        assertEquals("Carol", Host.preferences().getString("selectedUserName", null));
    }

    @Test
    public void anEmptyOrUnknownQueryChangesNothing() {
        ChatBrowserActivity activity = Robolectric.buildActivity(ChatBrowserActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_search);
        // A whitespace-only query and an unknown name must both leave the list empty.
        find(activity, "  ");
        find(activity, "nobody");
        assertEquals(0, ((ListView) activity.findViewById(R.id.chat_browser_list)).getAdapter().getCount());
    }

    @Test
    public void theFlagsFollowWhatIsShown() {
        ActivityController<ChatBrowserActivity> controller = Robolectric.buildActivity(ChatBrowserActivity.class).setup();
        // After setup the activity is marked visible and the application as not exited.
        assertTrue(Host.preferences().getBoolean("isChatBrowserActivityVisible", false));
        assertFalse(Host.preferences().getBoolean("isApplicationExited", true));

        shadowOf(controller.get()).clickMenuItem(R.id.menu_search);
        assertTrue(Host.preferences().getBoolean("isChatBrowserActivityWithSearchVisible", false));

        // Pausing must clear both the plain and the search visibility flags.
        controller.pause();
        assertFalse(Host.preferences().getBoolean("isChatBrowserActivityVisible", true));
        assertFalse(Host.preferences().getBoolean("isChatBrowserActivityWithSearchVisible", true));

        controller.resume();
        // Back is pressed after resuming, and it sets isApplicationExited.
        controller.get().onBackPressed();
        assertTrue(Host.preferences().getBoolean("isApplicationExited", false));
    }

    @Test
    public void aNotificationOpensThatChatWithItsExtrasAndOtherwiseShowsNewUnreadCounts() {
        SQLiteHelperUtil.insertUserInfo(Host.context(), "", "Bob", 1);
        Intent notification = new Intent(Host.context(), ChatBrowserActivity.class)
                .putExtra("selectedUserName", "Bob").putExtra("incomingMessage", "Hi")
                .putExtra("miniThumbString", "THUMB");
        // An intent carrying selectedUserName is forwarded at once to the chat with all three
        // extras.
        ChatBrowserActivity activity = Robolectric.buildActivity(ChatBrowserActivity.class, notification).setup().get();

        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("Bob", chat.getStringExtra("selectedUserName"));
        assertEquals("Hi", chat.getStringExtra("incomingMessage"));
        assertEquals("THUMB", chat.getStringExtra("miniThumbString"));

        SQLiteHelperUtil.updateUserInfoUnreadMessages(Host.context(), "Bob", 2);
        // Without selectedUserName, no chat starts; the list instead shows the unread count stored
        // locally, 2.
        ChatBrowserActivity refreshed = Robolectric.buildActivity(ChatBrowserActivity.class,
                new Intent(Host.context(), ChatBrowserActivity.class).putExtra("incomingMessage", "Hi")).setup().get();
        ListView list = refreshed.findViewById(R.id.chat_browser_list);
        assertEquals("2", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.chat_browser_row_unread)).getText().toString());
        assertEquals(null, shadowOf(refreshed).getNextStartedActivity());
    }
}
