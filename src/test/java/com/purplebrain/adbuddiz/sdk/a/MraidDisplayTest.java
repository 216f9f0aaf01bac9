/*
 * Checks the class m under Robolectric at xxhdpi, with PageWebView shadowing WebView. The shadow
 * records the scripts and initial scale set in the page and sizes the view on layout. Each test
 * gets a view from m.a, lays it out, fires a global layout on the activity's content view and
 * compares the recorded scripts.
 */
package com.purplebrain.adbuddiz.sdk.a;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.purplebrain.adbuddiz.sdk.e.a.i;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi", shadows = MraidDisplayTest.PageWebView.class)
public class MraidDisplayTest {

    /** The page's side: what the bridge runs in it, its scale, and the frame that layout gives it. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        /**
         * Static and kept across tests, hence the clears before each checked step; order matters
         * because whole lists are compared.
         */
        static final List<String> scripts = new ArrayList<>();
        static int initialScale;

        @RealObject
        WebView realWebView;

        /**
         * Sets only mRight and mBottom, to the frame's width and height, so with mLeft and mTop at
         * 0, getWidth() and getHeight() give the laid-out size; returning true marks every frame
         * as changed.
         */
        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            ReflectionHelpers.setField(View.class, realWebView, "mRight", right - left);
            ReflectionHelpers.setField(View.class, realWebView, "mBottom", bottom - top);
            return true;
        }

        /**
         * Records without running, so resultCallback is never called.
         */
        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
            scripts.add(script);
        }

        @Implementation
        protected void setInitialScale(int scaleInPercent) {
            initialScale = scaleInPercent;
        }
    }

    @Test
    public void anMraidAdIsShownAndItsPageIsToldItsLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        m displayer = new m();
        // The asserts below take 320 and 480 as the sizes the page is told, and expect a WebView
        // that loaded this HTML.
        WebView page = (WebView) displayer.a(activity, null, new i(320, 480, "<html>ad</html>"), "home");
        assertEquals("<html>ad</html>", shadowOf(page).getLastLoadDataWithBaseURL().data);

        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 1920);
        PageWebView.scripts.clear();
        ViewTreeObserver content = activity.findViewById(android.R.id.content).getViewTreeObserver();
        content.dispatchOnGlobalLayout();
        assertEquals(asList("mraidbridge._setMaxSize(320,480)", "mraidbridge._setScreenSize(320,480)",
                "mraidbridge._setVisible(true)", "mraidbridge._setState('default')", "mraidbridge.fireEvent('ready')"),
                PageWebView.scripts);
        // The expected 338 equals 1080 / 320 × 100 = 337.5, rounded up.
        assertEquals(338, PageWebView.initialScale);

        PageWebView.scripts.clear();
        // Once hidden, the page must be told it is not visible, with no sizes or state resent.
        page.setVisibility(View.INVISIBLE);
        content.dispatchOnGlobalLayout();
        assertEquals(asList("mraidbridge._setVisible(false)", "mraidbridge.fireEvent('viewableChange',false)"),
                PageWebView.scripts);

        Bundle saved = new Bundle();
        displayer.a(saved);
        assertTrue(saved.getBoolean("canClose"));

        PageWebView.scripts.clear();
        // j() is protected in e and reached through the shared package; it must report hidden and
        // pause the WebView.
        displayer.j();
        assertEquals(asList("mraidbridge._setState('hidden')", "mraidbridge.fireEvent('stateChange','hidden')"),
                PageWebView.scripts);
        assertTrue(shadowOf(page).wasOnPauseCalled());

        PageWebView.scripts.clear();
        // After l(), a page made visible again must run no script at all on the next pass.
        displayer.l();
        page.setVisibility(View.VISIBLE);
        content.dispatchOnGlobalLayout();
        assertEquals(new ArrayList<String>(), PageWebView.scripts);
    }

    @Test
    public void anAdOfNoDeclaredSizeIsToldItsNewSizeWhenResized() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView page = (WebView) new m().a(activity, null, new i(null, null, "<html>ad</html>"), "home");
        ViewTreeObserver content = activity.findViewById(android.R.id.content).getViewTreeObserver();
        // A first pass at 1080 by 1920 goes unchecked, so the turn below is a change of size.
        page.layout(0, 0, 1080, 1920);
        content.dispatchOnGlobalLayout();

        PageWebView.scripts.clear();
        page.layout(0, 0, 1920, 1080);
        content.dispatchOnGlobalLayout();
        // 640 by 360 is 1920 by 1080 in dp at xxhdpi's density of 3; with no size declared, the
        // size told follows the frame.
        assertEquals(asList("mraidbridge._setMaxSize(640,360)", "mraidbridge._setScreenSize(640,360)",
                "mraidbridge.fireEvent('sizeChange',640,360)"), PageWebView.scripts);
    }

    @Test
    public void thePageOpensAVideoOrALinkOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView page = (WebView) new m().a(activity, null, new i(null, null, "<html>ad</html>"), "home");
        WebViewClient client = shadowOf(page).getWebViewClient();

        // Handled in the page, playVideo must start a view intent on the percent-decoded uri,
        // typed video/mp4.
        assertTrue(client.shouldOverrideUrlLoading(page, "mraid://playVideo?uri=http%3A%2F%2Fads.example%2Fv.mp4"));
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/mp4", video.getType());
        assertEquals("http://ads.example/v.mp4", video.getDataString());

        // A second request from the same page must start nothing, and its result is not checked.
        client.shouldOverrideUrlLoading(page, "mraid://open?url=http%3A%2F%2Fads.example%2F");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A new ad view gets its own one open, which carries no type.
        WebView nextAd = (WebView) new m().a(activity, null, new i(null, null, "<html>ad</html>"), "home");
        shadowOf(nextAd).getWebViewClient().shouldOverrideUrlLoading(nextAd, "mraid://open?url=http%3A%2F%2Fads.example%2F");
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://ads.example/", link.getDataString());
        assertNull(link.getType());
    }
}
