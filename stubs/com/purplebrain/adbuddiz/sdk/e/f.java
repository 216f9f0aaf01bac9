package com.purplebrain.adbuddiz.sdk.e;

/**
 * Stand-in (see com.purplebrain.adbuddiz.sdk.AdBuddiz): where ad resources are kept. The
 * stand-in keeps each one in memory with its ad.
 */
public final class f {
}
