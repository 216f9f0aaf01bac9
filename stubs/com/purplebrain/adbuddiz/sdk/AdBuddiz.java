package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;

/**
 * Stand-in for the AdBuddiz SDK, an ad service that is not rebuilt here (the SDK is not
 * served). This facade stands in for an ad network with no ad to show. The classes in the
 * packages below hold the members that the MRAID displayer com.purplebrain.adbuddiz.sdk.a.m
 * uses, under its names, doing the plain work that lets it show an ad.
 */
public final class AdBuddiz {

    private static String publisherKey;

    public static void setPublisherKey(String key) {
        publisherKey = key;
    }

    public static void cacheAds(Activity activity) {
        // no ad network behind the stand-in: nothing to fetch
    }

    /**
     * The SDK answers true once an ad is cached; here never.
     */
    public static boolean isReadyToShowAd(Activity activity) {
        return false;
    }

    public static void showAd(Activity activity) {
        // never ready, so never shown
    }
}
