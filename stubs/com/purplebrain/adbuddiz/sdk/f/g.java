package com.purplebrain.adbuddiz.sdk.f;

import android.net.Uri;

/** Stand-in (see com.purplebrain.adbuddiz.sdk.AdBuddiz): the page asks to play a video. */
public interface g {
    void a(Uri uri);
}
