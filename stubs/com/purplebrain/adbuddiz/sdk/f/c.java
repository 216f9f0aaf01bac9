package com.purplebrain.adbuddiz.sdk.f;

import android.graphics.Color;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.webkit.WebView;

/** Stand-in (see com.purplebrain.adbuddiz.sdk.AdBuddiz): the state of an MRAID ad's page. */
public final class c {

    public final com.purplebrain.adbuddiz.sdk.e.a.i a;
    public WebView b;
    public com.purplebrain.adbuddiz.sdk.f.a c;
    public com.purplebrain.adbuddiz.sdk.f.m d;
    /** READY was sent. */
    public boolean e;
    /** The page is visible. */
    public boolean f;
    /** The size last sent, 0x0 before the first layout. */
    public Point g = new Point();
    public com.purplebrain.adbuddiz.sdk.f.g h;
    public com.purplebrain.adbuddiz.sdk.f.h i_2;

    public c(com.purplebrain.adbuddiz.sdk.e.a.i ad) {
        this.a = ad;
    }

    /** An ad page has no scroll bars and a clear background. */
    public static void a(WebView webView) {
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    /** Nothing is shared between ad pages in the stand-in. */
    public static void a() {
    }

    public void a(com.purplebrain.adbuddiz.sdk.f.m state) {
        d = state;
        c.a("_setState", state.name().toLowerCase());
        if (e) {
            c.a(com.purplebrain.adbuddiz.sdk.f.i.STATE_CHANGE, state.name().toLowerCase());
        }
    }

    public DisplayMetrics b() {
        return b.getResources().getDisplayMetrics();
    }
}
