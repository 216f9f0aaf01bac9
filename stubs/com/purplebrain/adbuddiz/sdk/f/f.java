package com.purplebrain.adbuddiz.sdk.f;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in (see com.purplebrain.adbuddiz.sdk.AdBuddiz): the ad page's client. The page asks
 * for a link with mraid://open?url=URL and for a video with mraid://playVideo?uri=URI.
 */
public final class f extends WebViewClient {

    private final c controller;

    public f(c controller, byte unused) {
        this.controller = controller;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        if (!"mraid".equals(uri.getScheme())) {
            return false;
        }
        if ("open".equals(uri.getHost())) {
            controller.i_2.a(Uri.parse(uri.getQueryParameter("url")));
        } else if ("playVideo".equals(uri.getHost())) {
            controller.h.a(Uri.parse(uri.getQueryParameter("uri")));
        }
        return true;
    }
}
