package com.purplebrain.adbuddiz.sdk.e.a;

/** Stand-in (see com.purplebrain.adbuddiz.sdk.AdBuddiz): an ad. */
public abstract class a_2 {
}
