package com.purplebrain.adbuddiz.sdk.h;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Stand-in (see com.purplebrain.adbuddiz.sdk.AdBuddiz): reads a stream's text. */
public final class v {

    public static String a(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
