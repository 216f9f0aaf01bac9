package com.purplebrain.adbuddiz.sdk.f;

/** Stand-in (see com.purplebrain.adbuddiz.sdk.AdBuddiz): MRAID states of an ad. */
public enum m {
    LOADING, DEFAULT, HIDDEN
}
