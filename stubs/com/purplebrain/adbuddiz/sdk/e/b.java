package com.purplebrain.adbuddiz.sdk.e;

/** Stand-in (see com.purplebrain.adbuddiz.sdk.AdBuddiz): the SDK's config. */
public class b {

    /** Impression delays; both 0 report an MRAID impression at once. */
    public long v;
    public long w;

    /** Milliseconds before an ad can be closed; null for at once. */
    public Long t;
}
