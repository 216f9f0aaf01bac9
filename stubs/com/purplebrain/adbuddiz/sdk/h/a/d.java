package com.purplebrain.adbuddiz.sdk.h.a;

/** Stand-in (see com.purplebrain.adbuddiz.sdk.AdBuddiz): gives where ad resources are kept. */
public final class d {

    private static final com.purplebrain.adbuddiz.sdk.e.f RESOURCES = new com.purplebrain.adbuddiz.sdk.e.f();

    public static com.purplebrain.adbuddiz.sdk.e.f a() {
        return RESOURCES;
    }
}
