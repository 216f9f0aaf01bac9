/*
 * Wraps the AdBuddiz SDK in two static helpers: one sets the publisher key and starts caching ads,
 * the other shows an ad only when the SDK reports one ready.
 */
package com.ixvezo.util;

import android.app.Activity;
import android.util.Log;

import com.purplebrain.adbuddiz.sdk.AdBuddiz;

public class AdBuddizAdUtil {

	private static final String ADBUDDIZ_PUBLISHER_KEY = "YOUR_ADBUDDIZ_PUBLISHER_KEY";

	private static final String TAG = "AdBuddizAdUtil";

	public static void adBuddizAdInitialize(Activity activity)
	{
		Log.d(TAG, "adBuddizAdInitialize() <<");
		AdBuddiz.setPublisherKey(ADBUDDIZ_PUBLISHER_KEY);
		AdBuddiz.cacheAds(activity);
		Log.d(TAG, "adBuddizAdInitialize() >>");
	}
	
	public static void showAdBuddizAd(Activity activity)
	{
		Log.d(TAG, "showAdBuddizAd() <<");
		if (AdBuddiz.isReadyToShowAd(activity))
		{
			AdBuddiz.showAd(activity);
		}
		Log.d(TAG, "showAdBuddizAd() >>");
	}
}
