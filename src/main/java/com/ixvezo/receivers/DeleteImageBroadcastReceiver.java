/*
 * Turns a delete-image broadcast into a start request for ImageRemoverService. onReceive reads the
 * image ID from the dbImageId extra and the credentials and profile name from the private
 * SharedPreferences, then packs them through the ImageUploaderServiceIntentVO builder.
 * createImageRemoverService copies them into an explicit service intent, which
 * startImageRemoverService launches. No state is kept between broadcasts.
 */
package com.ixvezo.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixvezo.services.ImageRemoverService;
import com.ixvezo.vo.ImageUploaderServiceIntentVO;

public class DeleteImageBroadcastReceiver extends BroadcastReceiver {
	
	public static final String TAG = "DeleteImageBroadcastReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive() <<"); 	
		
		// Null when the extra is absent; the value is passed on unchanged either way.
		String imageId = intent.getStringExtra("dbImageId");			
		
		/** Fetch here values from shared preferences */
		SharedPreferences sharedPreferences = context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);		
		// Falls back to empty credentials, and to the literal chatUserProfileNotSet for the
		// profile name, when nothing is stored yet.
		String base64StringCredentialsParam = sharedPreferences.getString("basicAuthStringBase64", "");		
		String chatUserProfileName = sharedPreferences.getString("chatUserProfileName","chatUserProfileNotSet");
		
		/** Create intent VO with all maintaining parameters needed for ImageUploaderService */
		ImageUploaderServiceIntentVO imageUploaderServiceIntentVO =
				new ImageUploaderServiceIntentVO.Builder()
		        .withContext(context)
		        .withChatUserProfileName(chatUserProfileName)
		        .withTimestampImageId(imageId)
		        .withBase64StringCredentialsParam(base64StringCredentialsParam)
		        .build();
	    
		// The intent is fully built before the service is started; the receiver does not wait for
		// the service to finish.
		Intent intentImageRemoverService = createImageRemoverService(imageUploaderServiceIntentVO);
		startImageRemoverService(context,intentImageRemoverService);
		
		Log.d(TAG, "onReceive() >>"); 	
	}


	/**
	 * This methos is used to start ImageRemoverService
	 * 
	 * @param context
	 * @param intentImageRemoverService
	 */
	private void startImageRemoverService(Context context,Intent intentImageRemoverService) {
		Log.d(TAG, "startImageRemoverService() <<"); 	
		
		context.startService(intentImageRemoverService);		
		
		Log.d(TAG, "startImageRemoverService() >>");		
	}
	
	/**
	 * Create intent for ImageRemoverService
	 * 
	 * @param imageUploaderServiceIntentVO
	 * @return
	 */
	private Intent createImageRemoverService(ImageUploaderServiceIntentVO imageUploaderServiceIntentVO) {
		Log.d(TAG, "createImageRemoverService() <<"); 
		
		// The image ID is renamed on the way: it arrives as dbImageId but reaches the service as
		// timestampImageId, beside the profile name and the credential string.
		Intent intentImageRemoverService = new Intent(imageUploaderServiceIntentVO.getContext(), ImageRemoverService.class);	
		intentImageRemoverService.putExtra("chatUserProfileName",imageUploaderServiceIntentVO.getChatUserProfileName());
		intentImageRemoverService.putExtra("timestampImageId",imageUploaderServiceIntentVO.getTimestampImageId());
		intentImageRemoverService.putExtra("basicAuthStringBase64",imageUploaderServiceIntentVO.getBase64StringCredentialsParam());
		
		Log.d(TAG, "createImageRemoverService() >>"); 
		return intentImageRemoverService;
	}
}
