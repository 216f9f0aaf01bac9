package com.purplebrain.adbuddiz.sdk.d;

/** Stand-in (see com.purplebrain.adbuddiz.sdk.AdBuddiz): holds the SDK's config. */
public final class i {

    private static final i INSTANCE = new i();

    private final com.purplebrain.adbuddiz.sdk.e.b config = new com.purplebrain.adbuddiz.sdk.e.b();

    public static i a() {
        return INSTANCE;
    }

    public com.purplebrain.adbuddiz.sdk.e.b b() {
        return config;
    }
}
