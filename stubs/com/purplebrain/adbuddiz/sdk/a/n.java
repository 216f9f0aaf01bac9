package com.purplebrain.adbuddiz.sdk.a;

import android.net.Uri;

/** Stand-in (see com.purplebrain.adbuddiz.sdk.AdBuddiz): the page asks to open a link. */
final class n implements com.purplebrain.adbuddiz.sdk.f.h {

    private final m displayer;

    n(m displayer) {
        this.displayer = displayer;
    }

    public void a(Uri uri) {
        m.openUri(displayer, uri);
    }
}
