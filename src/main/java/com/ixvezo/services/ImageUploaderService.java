/*
 * Uploads one camera image per request to the chat server in the background, then sends the app
 * back to MainActivity and reports the outcome. onHandleIntent reads the request from the intent
 * extras, decodes the image file into a Bitmap and then a Base64 string through ImageUtil, and
 * streams a JSON object with name, imageId and imageBase64String as an authorized POST body. Any
 * response code below 400 counts as uploaded. onPostExecute always refreshes MainActivity first,
 * then either broadcasts an IMAGE_UPLOADED action carrying the image id and path, or shows a
 * "photo not sent" toast.
 */
package com.ixvezo.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.ixvezo.activities.MainActivity;
import com.ixvezo.gamechat.R;
import com.ixvezo.receivers.ImageUploadedBroadcastReceiver;
import com.ixvezo.util.ImageUtil;
import com.ixvezo.util.StreamUtil;
import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageUploaderService extends IntentService {

	public static final String TAG = "ImageUploaderService";
	
	/**
	 * IntentService calls onHandleIntent on its own worker thread, which is given the name passed
	 * to super here.
	 */
	public ImageUploaderService() {
		super("ImageUploaderService");
		Log.d(TAG, "ImageUploaderService() <<");
		Log.d(TAG, "ImageUploaderService() >>");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(TAG, "onHandleIntent() <<");
		
		// A caller must supply extras; if the intent has none, getExtras returns null and the next
		// line throws before any request is made.
		Bundle extras = intent.getExtras();
		Context context = getApplicationContext();
		String imagePath = extras.getString("imageFilePath");
		String adapterViewPositionforImageUploading = extras.getString("adapterViewPositionforImageUploading");
		String nameParam = extras.getString("selectedUserName");
		String imageIdParam = extras.getString("timestampImageId");
		// Sent unchanged as the Authorization header, so it must already be a complete value such
		// as the "Basic ..." string AuthUtil.getBasicAuthStringBase64 builds.
		String base64StringCredentialsParam = extras.getString("basicAuthStringBase64");
		HttpURLConnection urlConnection = null;
		// Stays false on any caught exception, so network or encoding failures end in the toast
		// branch.
		boolean isUploaded = false;
		try
		{
			URL urlUploadCamImage = new URL("https://chat-server.example/spring-main/gmcchat/uploadcamimage");
			urlConnection = (HttpURLConnection) urlUploadCamImage.openConnection();
			// Headers and method must be set before getOutputStream, which connects and fixes the
			// request line and headers.
			urlConnection.setRequestProperty("Content-Type", "application/json");
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Authorization", base64StringCredentialsParam);
			urlConnection.setDoOutput(true);
			OutputStream out = urlConnection.getOutputStream();
			JsonFactory jfactory = new JsonFactory();
			// The generator writes straight into the connection stream, so the JSON body is never
			// held as one whole string.
			JsonGenerator jsonGenerator = jfactory.createGenerator(out, JsonEncoding.UTF8);
			jsonGenerator.writeStartObject();
			jsonGenerator.writeFieldName("name");
			jsonGenerator.writeString(nameParam);
			jsonGenerator.writeFieldName("imageId");
			jsonGenerator.writeString(imageIdParam);
			jsonGenerator.writeFieldName("imageBase64String");
			Uri imageUri = Uri.parse("file://" + imagePath);
			Bitmap bitmap = ImageUtil.decodeUri(imageUri, this);
			String imageBase64StringImage = ImageUtil.getStringFromBitmap(bitmap);
			jsonGenerator.writeString(imageBase64StringImage);
			jsonGenerator.writeEndObject();
			// Closing the generator flushes any JSON it still buffers; the body must be complete
			// before the response is read.
			jsonGenerator.close();
			out.close();
			int responseCode = urlConnection.getResponseCode();
			// Example: 201 gives true, 401 or 500 gives false and the error body is then read
			// through StreamUtil.
			isUploaded = responseCode < 400;
			if (responseCode >= 400) {
				InputStream errorStream = urlConnection.getErrorStream();
				StreamUtil.readStream(new BufferedInputStream(errorStream));
			}
		
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Releases the connection on success and on every caught failure alike.
			if (urlConnection != null)
			{
				urlConnection.disconnect();
			}
		}
		// Runs after the finally block whatever the result, so MainActivity is refreshed even when
		// the upload failed.
		onPostExecute(context, adapterViewPositionforImageUploading,
				imageIdParam, imagePath, isUploaded);
		Log.d(TAG, "onHandleIntent() >>");
	}
	
	private void onPostExecute(final Context context, String adapterViewPositionforImageUploading, String imageIdParam, String imagePath,
			boolean isUploaded) {
		Log.d(TAG, "onPostExecute() <<");
		refreshMainActivity(context, adapterViewPositionforImageUploading);
		
		if (isUploaded) {
			Intent sendCamImageIntent = new Intent(context, ImageUploadedBroadcastReceiver.class);
			sendCamImageIntent.setAction("com.ixvezo.activities.IMAGE_UPLOADED_ACTION");
			sendCamImageIntent.addCategory("com.ixvezo.activities");
			sendCamImageIntent.putExtra("uploadedImageId", imageIdParam);
			sendCamImageIntent.putExtra("uploadedImagePath", imagePath);
			context.sendBroadcast(sendCamImageIntent);
		} else {
			// The worker thread has no Looper to show a Toast, so the toast is posted to the main
			// thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, R.string.photo_not_sent, Toast.LENGTH_LONG).show();
				}
			});
		}
		
		Log.d(TAG, "onPostExecute() >>");
	}

	private void refreshMainActivity(Context context, String adapterViewPositionforImageUploading) {
		Log.d(TAG, "refreshMainActivity() <<");
		Intent intentMainActivity = new Intent(context, MainActivity.class);
    	// NEW_TASK is required to start an activity from a non-Activity context; CLEAR_TOP reuses
    	// an existing MainActivity and drops activities above it.
    	intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
    			Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	intentMainActivity.putExtra("refreshMainActivity", true);
    	intentMainActivity.putExtra("removeAdapterViewPosition", adapterViewPositionforImageUploading);
    	context.startActivity(intentMainActivity); 
    	Log.d(TAG, "refreshMainActivity() >>");
	}
}
