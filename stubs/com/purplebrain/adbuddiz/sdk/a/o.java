package com.purplebrain.adbuddiz.sdk.a;

import android.net.Uri;

/** Stand-in (see com.purplebrain.adbuddiz.sdk.AdBuddiz): the page asks to play a video. */
final class o implements com.purplebrain.adbuddiz.sdk.f.g {

    private final m displayer;

    o(m displayer) {
        this.displayer = displayer;
    }

    public void a(Uri uri) {
        m.playVideo(displayer, uri);
    }
}
