package com.purplebrain.adbuddiz.sdk.f;

import android.webkit.WebChromeClient;

/** Stand-in (see com.purplebrain.adbuddiz.sdk.AdBuddiz): the ad page's chrome client. */
public final class e extends WebChromeClient {

    public e(c controller, byte unused) {
    }
}
