/*
 * Once an image has been uploaded, builds a chat message carrying the uploaded image id between
 * marker strings, followed by an encoded mini thumbnail. It sends the message to the currently
 * selected user through the REST helper's inner sender. The sender name and the credentials both
 * come from shared preferences.
 */
package com.ixvezo.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.ixvezo.helpers.CamActivityRESTHelper;
import com.ixvezo.util.ImageUtil;

/**
 * Image uploaded to DB: here we send a message about the uploaded image to the
 * selected user.
 */
public class ImageUploadedBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = "ImageUploadedBroadcastReceiver";

    private SharedPreferences sharedPreferences;

    public ImageUploadedBroadcastReceiver() {
        Log.d(TAG, "ImageUploadedBroadcastReceiver() <<");
        Log.d(TAG, "ImageUploadedBroadcastReceiver() >>");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive() <<");
        String action = intent.getAction();
        // Get extra data included in the Intent
        if (intent.getExtras() != null && "com.ixvezo.activities.IMAGE_UPLOADED_ACTION".equals(action)) {
            if (sharedPreferences == null) {
                sharedPreferences = context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
            }
            String base64StringCredentialsParam = sharedPreferences.getString("basicAuthStringBase64", "");

            String uploadedImageId = intent.getExtras().getString("uploadedImageId", "");
            String uploadedImagePath = intent.getExtras().getString("uploadedImagePath", "");
            Bitmap miniThumbnail = null;
            String miniThumbnailString = "";
            // A thumbnail failure is only logged; the message is then sent with an empty thumbnail
            // part.
            try {
                miniThumbnail = ImageUtil.getThumbnail(context.getContentResolver(),uploadedImagePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (miniThumbnail != null) {
                miniThumbnailString = ImageUtil.getStringFromBitmapThumbnail(miniThumbnail);
            }
            CamActivityRESTHelper camActivityRESTHelper = new CamActivityRESTHelper(context);
            CamActivityRESTHelper.RESTSendMessageToName restSendMessageToName = camActivityRESTHelper.new RESTSendMessageToName();
            //get name of user the message to send
            String selectedUserName = sharedPreferences.getString("selectedUserName", "");
            String chatUserProfileName = sharedPreferences.getString("chatUserProfileName", "chatUserProfileNotSet");
            // The arguments are recipient, message, sender and credentials, in that order.
            // Example: id 42 with thumbnail text abc gives LCimageIdParam_42_LCimageIdParamabc;
            // with no thumbnail the message ends right after the closing marker.
            restSendMessageToName.execute(new String[]{selectedUserName,
                    "LCimageIdParam_" + uploadedImageId + "_LCimageIdParam"+miniThumbnailString,
                    chatUserProfileName, base64StringCredentialsParam});

            Log.d(TAG, "onReceive() >>");
        }
    }
}
