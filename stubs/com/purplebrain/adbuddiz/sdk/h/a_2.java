package com.purplebrain.adbuddiz.sdk.h;

/** Stand-in (see com.purplebrain.adbuddiz.sdk.AdBuddiz): finds an ad's resource. */
public final class a_2 {

    public static com.purplebrain.adbuddiz.sdk.e.a.a.a a(com.purplebrain.adbuddiz.sdk.e.a.i ad,
            com.purplebrain.adbuddiz.sdk.e.a.a.c kind, com.purplebrain.adbuddiz.sdk.e.f resources) {
        return ad.a(kind);
    }
}
