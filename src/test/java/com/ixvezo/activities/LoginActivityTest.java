/*
 * Checks the login screen, with the SDK account set per test and a chat server started for each. A
 * login with an account registers the user on the server, stores authorization and the auth string
 * in preferences, opens ChatBrowserActivity and finishes. Later launches skip straight to the
 * browser. Logins with no account, or with the server down, leave the screen in place with nothing
 * authorized.
 */
package com.ixvezo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import chatserver.ChatServer;

import com.facebook.FacebookSdk;
import com.ixvezo.Host;
import com.ixvezo.gamechat.R;
import com.ixvezo.util.AuthUtil;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private ChatServer chatServer;

    @Before
    public void setUp() throws Exception {
        chatServer = Host.start();
        // Clears the account so every test starts logged out; the cancelled case depends on this.
        FacebookSdk.setAccount(null, null, null);
    }

    @After
    public void tearDown() {
        chatServer.stop();
    }

    @Test
    public void aFacebookLoginRegistersTheUserAndOpensTheChatBrowser() throws Exception {
        FacebookSdk.setAccount("Alice", "alice@example.com", "female");
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View loginButton = loginActivity.findViewById(R.id.login_button);
        assertTrue(loginButton.isShown());

        loginButton.performClick();
        Host.idle();

        // The server's user record must hold the email and gender and a non-empty regId.
        Map<String, String> user = chatServer.user("Alice");
        assertEquals("alice@example.com", user.get("email"));
        assertEquals("female", user.get("gender"));
        assertTrue(user.get("regId").length() > 0);
        assertTrue(Host.preferences().getBoolean("authorized", false));
        assertEquals("Alice", Host.preferences().getString("chatUserProfileName", null));
        // The stored auth string must match what AuthUtil produces.
        assertEquals(AuthUtil.getBasicAuthStringBase64(), Host.preferences().getString("basicAuthStringBase64", null));
        assertEquals(ChatBrowserActivity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());
        assertTrue(loginActivity.isFinishing());

        // Once authorized, a new launch forwards to the browser and finishes without a click.
        LoginActivity nextLaunch = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(ChatBrowserActivity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());
        assertTrue(nextLaunch.isFinishing());
    }

    @Test
    public void aCancelledOrRefusedLoginKeepsTheLoginScreen() throws Exception {
        // With no account, a click starts nothing.
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        loginActivity.findViewById(R.id.login_button).performClick();
        Host.idle();
        assertNull(Host.nextStartedActivity());

        FacebookSdk.setAccount("Alice", "alice@example.com", "female");
        // With an account but the server stopped, registration fails: nothing is authorized and
        // the activity does not finish.
        chatServer.stop();
        loginActivity.findViewById(R.id.login_button).performClick();
        Host.idle();

        assertNull(Host.nextStartedActivity());
        assertFalse(Host.preferences().getBoolean("authorized", false));
        assertFalse(loginActivity.isFinishing());
    }
}
