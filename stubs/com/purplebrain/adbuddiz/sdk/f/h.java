package com.purplebrain.adbuddiz.sdk.f;

import android.net.Uri;

/** Stand-in (see com.purplebrain.adbuddiz.sdk.AdBuddiz): the page asks to open a link. */
public interface h {
    void a(Uri uri);
}
