package com.purplebrain.adbuddiz.sdk.d;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Stand-in (see com.purplebrain.adbuddiz.sdk.AdBuddiz): opens an ad resource. */
public final class k {

    public static InputStream a(com.purplebrain.adbuddiz.sdk.e.a.a.a resource) throws IOException {
        if (resource == null) {
            throw new IOException("The ad has no such resource.");
        }
        return new ByteArrayInputStream(resource.content);
    }
}
