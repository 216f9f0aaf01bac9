package com.purplebrain.adbuddiz.sdk.e.a.a;

/** Stand-in (see com.purplebrain.adbuddiz.sdk.AdBuddiz): an ad resource's content. */
public final class a {

    public final byte[] content;

    public a(byte[] content) {
        this.content = content;
    }
}
