/*
 * Asks the server to delete an image with an authenticated GET. The request uses the same id and
 * user parameters that ImageDownloaderService uses for downloading. Only the response code is
 * checked and the body is never read. Every failure is logged without a retry, after which the
 * service ends.
 */
package com.ixvezo.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ixvezo.util.AuthUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

/**
 * Remove image from the database by its id
 */
public class ImageRemoverService extends IntentService {
    public static final String TAG = "ImageRemoverService";
    public ImageRemoverService() {
        super(TAG);
        Log.d(TAG, "ImageRemoverService() <<");
        Log.d(TAG, "ImageRemoverService() >>");
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     * @param intent image id, user name and credentials in extras parameters
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent() <<");
        Bundle extras = intent.getExtras();
        String chatUserProfileName =  extras.getString("chatUserProfileName");
        String imageId =  extras.getString("timestampImageId");
        String base64StringCredentialsParam =  extras.getString("basicAuthStringBase64");
        HttpURLConnection urlConnection = null;
        try {
            // request image deletion from the REST service
            URL url = new URL("https://api.example/spring-main/gmcchat/deleteImageByUserNameAndImageId"
                    + AuthUtil.getUrlEncodedParametersToDowmloadImageFromDB(imageId, chatUserProfileName));
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Accept", "*/*");
            //Authorization Basic <base64-encoded-user-password>
            urlConnection.setRequestProperty("Authorization", base64StringCredentialsParam);
            // A non-200 code is logged and the method returns early; the finally block still runs
            // and disconnects.
            int responseCode = urlConnection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.d(TAG, "http response code is " + urlConnection.getResponseCode());
                return;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Stays null when the URL could not be built or opened, in which case there is no
            // connection to release.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        Log.d(TAG, "onHandleIntent() >>");
    }
}
