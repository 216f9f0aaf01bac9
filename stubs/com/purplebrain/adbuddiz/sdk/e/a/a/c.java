package com.purplebrain.adbuddiz.sdk.e.a.a;

/** Stand-in (see com.purplebrain.adbuddiz.sdk.AdBuddiz): kinds of ad resource. */
public enum c {
    MEDIA
}
