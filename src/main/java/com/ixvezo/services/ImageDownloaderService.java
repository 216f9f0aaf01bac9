/*
 * Downloads one received image, keeps a local copy, then asks for the server copy to be removed.
 * onHandleIntent fetches the image by id with an authenticated GET, parses the JSON body into
 * bitmaps and inserts the first one into the media store. Only when that yields a URI does it
 * record the URI on the matching sqlite message, refresh MainActivity, display the image and
 * broadcast the delete request. Any network, response or parsing failure ends the call with
 * nothing stored and nothing deleted.
 */
package com.ixvezo.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.ixvezo.activities.MainActivity;
import com.ixvezo.receivers.DeleteImageBroadcastReceiver;
import com.ixvezo.util.AuthUtil;
import com.ixvezo.util.ImageUtil;
import com.ixvezo.util.JSONUtil;
import com.ixvezo.util.SQLiteHelperUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;

/**
 * IntentService which downloads an image from the DB by its id, stores it
 * into the media store and sqlite, refreshes MainActivity, shows the image
 * and then requests deletion of the downloaded image from the DB.
 */
public class ImageDownloaderService extends IntentService {

    public static final String TAG = "ImageUploaderService";

    public ImageDownloaderService() {
        super(TAG);
        Log.d(TAG, "ImageDownloaderService() <<");
        Log.d(TAG, "ImageDownloaderService() >>");
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     *
     * @param intent image id, user names and credentials in extras parameters
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent() <<");
        Bundle extras = intent.getExtras();
        Context context = getApplicationContext();

        // Every value comes from the starting intent's extras. The view position is handed back to
        // MainActivity under the removeAdapterViewPosition key.
        String viewPosition =  extras.getString("adapterViewPositionforImageUploading");
        String selectedUserName =  extras.getString("selectedUserName");
        String chatUserProfileName =  extras.getString("chatUserProfileName");
        String imageId =  extras.getString("timestampImageId");
        String base64StringCredentialsParam =  extras.getString("basicAuthStringBase64");
        // Stays null unless the request, the parse and the media store insert all succeed; every
        // step after the try depends on it.
        String imageUri = null;

        InputStream imageInputStream = null;
        try {
            // request the image from the REST service
            URL url = new URL("https://api.example/spring-main/gmcchat/findImageByUserNameAndImageId"
                    + AuthUtil.getUrlEncodedParametersToDowmloadImageFromDB(imageId, chatUserProfileName));
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Accept", "*/*");
            //Authorization Basic <base64-encoded-user-password>
            urlConnection.setRequestProperty("Authorization", base64StringCredentialsParam);
            // getResponseCode sends the request. A non-200 code is only logged and leaves imageUri
            // null.
            int responseCode = urlConnection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.d(TAG, "http response code is " + urlConnection.getResponseCode());
            } else {
                imageInputStream = new BufferedInputStream(urlConnection.getInputStream());
                // Only the first parsed bitmap is kept, and an empty list also leaves imageUri
                // null.
                List<Bitmap> bitmapImagesList = JSONUtil.readJsonStream(imageInputStream);
                if (!bitmapImagesList.isEmpty()) {
                    imageUri = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                            bitmapImagesList.get(0), ImageUtil.buildImageFileName(), "");
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is null when the response was not OK or the request threw, so closing is
            // skipped then.
            if (imageInputStream != null) {
                try {
                    imageInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The remote copy is deleted only after a local copy exists, so a failed download leaves
        // it on the server.
        if (imageUri != null) {
            // The image was received from another user, so the sqlite row is looked up as not the
            // user's own.
            final String isMine = "false";
            //store imageUri to DB:
            SQLiteHelperUtil.updateMessagesImageUri(context, selectedUserName,
                    isMine, imageId ,imageUri);
            refreshMainActivity(context, viewPosition);
            ImageUtil.showImage(context, imageUri);
            //then delete downloaded image from DB
            deleteDownloadedImage(context,imageId, chatUserProfileName);
            Log.d(TAG, "onHandleIntent() <<");
        }

    }

    /**
     * Delete image from DB after it had been downloaded
     */
    private void deleteDownloadedImage(Context context, String imageId, String myChatName) {
        Log.d(TAG, "deleteDownloadedImage() <<");
        Intent deleteImageBroadCastReceiverIntent = createDeleteImageBroadcastReceiverIntent(context, imageId, myChatName);
        context.sendBroadcast(deleteImageBroadCastReceiverIntent);
        Log.d(TAG, "deleteDownloadedImage() >>");
    }


    private Intent createDeleteImageBroadcastReceiverIntent(Context context, String imageId, String myChatName) {
        Log.d(TAG, "createImageDownloadBroadcastReceiverIntent() <<");
        // An explicit component means the broadcast reaches DeleteImageBroadcastReceiver whatever
        // the action. Only the image id is passed, as dbImageId.
        Intent deleteImageBroadCastReceiverIntent = new Intent(context, DeleteImageBroadcastReceiver.class);
        deleteImageBroadCastReceiverIntent.setAction("com.ixvezo.activities.DELETE_IMAGE_FROM_DB_ACTION");//unique Action name
        deleteImageBroadCastReceiverIntent.addCategory("com.ixvezo.activities");
        deleteImageBroadCastReceiverIntent.putExtra("dbImageId", imageId);
        Log.d(TAG, "createImageDownloadBroadcastReceiverIntent() >>");
        return deleteImageBroadCastReceiverIntent;
    }

    private void refreshMainActivity(Context context, String viewPosition) {
        Log.d(TAG, "refreshMainActivity() <<");
        Intent intentMainActivity = new Intent(context, MainActivity.class);

        // An application context is not an activity, so FLAG_ACTIVITY_NEW_TASK is required to
        // start MainActivity from this service.
        intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);//start activity in a new task if needed, remove all activities on top of it

        intentMainActivity.putExtra("refreshMainActivity", true);
        intentMainActivity.putExtra("removeAdapterViewPosition", viewPosition);
        //context here is the service application context
        context.startActivity(intentMainActivity);
        Log.d(TAG, "refreshMainActivity() >>");
    }

}
