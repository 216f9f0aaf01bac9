/*
 * Static helpers for the camera screen: one sizes an ImageView to the full display, and the other
 * builds the explicit broadcast that hands a captured image to ImageBroadcastReceiver. Neither
 * keeps state. The second reads the recipient and sender names from the SharedPreferences passed
 * in and stamps the image with the current date-time as its ID.
 */
package com.ixvezo.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvezo.receivers.ImageBroadcastReceiver;
import com.ixvezo.util.DateTimeUtil;

public class CamActivityHelper {

	private static final String TAG = "CamActivityHelper";
	
	/**
	 * Set image view dimension according to current screen sizes
	 * 
	 * @param imageViewToSetDimentions
	 * @param windowManager
	 * @return
	 */
	static public ImageView setImageViewDimensions(ImageView imageViewToSetDimentions, WindowManager windowManager)  {
		Log.d(TAG, "setImageViewDimensions() << "); 
		
		// Uses the display size in pixels, so a 1080x1920 display gives width 1080 and height
		// 1920. The new params replace any existing ones, so rules set earlier on the view are
		// dropped. The same instance is returned for chaining.
		Display display = windowManager.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size.x, size.y);
		imageViewToSetDimentions.setLayoutParams(layoutParams);
		
		Log.d(TAG, "setImageViewDimensions() >> "); 
		return imageViewToSetDimentions;
	}	
	
	/**
	 * Create intinet with data for ImageBroadcastReceiver
	 * 
	 * @param context
	 * @param sharedPreferences
	 * @param outputFileUri
	 * @param screenHeight
	 * @param screenWidth
	 * @return
	 */
	static public Intent createImageBroadcastReceiverIntent(
			Context context,
			SharedPreferences sharedPreferences,
			Uri outputFileUri,
			int screenHeight,
			int screenWidth
			) {
		Log.d(TAG, "createImageBroadcastReceiverIntent() << ");	
		
		/** Create intent and add to it all needed parameters */
		Intent intentImageBroadcastReceiver = new Intent(context, ImageBroadcastReceiver.class);
		// With no selected user the recipient extra is an empty string; with no profile name
		// stored the sender becomes the literal chatUserProfileNotSet.
		String sendCamImageTo = sharedPreferences.getString("selectedUserName","");
		intentImageBroadcastReceiver.putExtra("sendCamImageTo", sendCamImageTo);	
		
		String fromUserName = sharedPreferences.getString("chatUserProfileName","chatUserProfileNotSet");
		intentImageBroadcastReceiver.putExtra("fromUserName", fromUserName);
		
		// The current date-time string from DateTimeUtil serves as the image ID, sent under the
		// timestampImageId key.
		String imageId = DateTimeUtil.getDateTime();
		// The explicit component already targets ImageBroadcastReceiver, but the action and
		// category are set as well; GcmBroadcastReceiver's action filter also accepts this action.
		intentImageBroadcastReceiver.setAction("com.ixvezo.activities.SEND_CAM_IMAGE");
		intentImageBroadcastReceiver.addCategory("com.ixvezo.activities");
		intentImageBroadcastReceiver.putExtra("timestampImageId", imageId);
		// The parameters come in height-then-width order, so swapping them at the call site
		// silently transposes these two extras.
		intentImageBroadcastReceiver.putExtra("screenHeight", screenHeight);
		intentImageBroadcastReceiver.putExtra("screenWidth", screenWidth);
		// The output file URI travels as the intent data, not as an extra.
		intentImageBroadcastReceiver.setData(outputFileUri);
		
		Log.d(TAG, "createImageBroadcastReceiverIntent() >> ");			
		return intentImageBroadcastReceiver;
	}
}
