package com.purplebrain.adbuddiz.sdk.h;

import android.util.Log;

/** Stand-in (see com.purplebrain.adbuddiz.sdk.AdBuddiz): the SDK's log. */
public final class s {

    public static void a(String where, Throwable throwable) {
        Log.e("AdBuddiz", where, throwable);
    }
}
