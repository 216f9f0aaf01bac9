package com.purplebrain.adbuddiz.sdk.e.a;

import java.nio.charset.StandardCharsets;

/** Stand-in (see com.purplebrain.adbuddiz.sdk.AdBuddiz): an MRAID ad, its size and its page. */
public class i extends a_2 {

    /** Width and height in dp, or null where the ad fills its view. */
    public final Integer h_3;
    public final Integer g;

    final com.purplebrain.adbuddiz.sdk.e.a.a.a media;

    public i(Integer width, Integer height, String html) {
        this.h_3 = width;
        this.g = height;
        this.media = new com.purplebrain.adbuddiz.sdk.e.a.a.a(html.getBytes(StandardCharsets.UTF_8));
    }

    public com.purplebrain.adbuddiz.sdk.e.a.a.a a(com.purplebrain.adbuddiz.sdk.e.a.a.c kind) {
        return kind == com.purplebrain.adbuddiz.sdk.e.a.a.c.MEDIA ? media : null;
    }
}
