/*
 * Sends a chat message to a named user by HTTPS POST off the UI thread, and tells the user when
 * delivery failed. RESTSendMessageToName is an inner, non-static AsyncTask, so it must be created
 * from a CamActivityRESTHelper instance and uses that instance's context for its toast.
 * doInBackground returns an empty string on success or a failure reason otherwise. onPostExecute
 * shows a toast only when that string is non-empty.
 */
package com.ixvezo.helpers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.ixvezo.gamechat.R;

import com.ixvezo.util.AuthUtil;
import com.ixvezo.util.StreamUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class CamActivityRESTHelper {

	private static final String TAG = "CamActivityRESTHelper";

	/**
	 * Used only by onPostExecute to show the failure toast on the UI thread.
	 */
	private final Context context;

	public CamActivityRESTHelper(Context context) {
		this.context = context;
	}

	/**
	 * This is async class to execute REST HTTP POST request 
	 *
	 */
	public class RESTSendMessageToName extends AsyncTask<String, String, String> { 
		
		/**
		 * This method is executed in background
		 */
		@Override
		protected String doInBackground(String... params) {
			Log.d(TAG, "RESTSendMessageToName.doInBackground() <<"); 

			/** Fetch paramaters for POST request */
			String sendCamImageTo =  params[0];
			// Expects four params in this order: recipient, custom data, sender, and the
			// Authorization header value. Passing fewer than four throws
			// ArrayIndexOutOfBoundsException.
			String customData =  params[1];
			String fromUserName = params[2];
			String basicAuthStringBase64 = params[3];
			HttpURLConnection conn = null;
			// Stays empty on success; the empty string is the success signal checked in
			// onPostExecute.
			String notSentReason = "";

			try {
				/** Create POST request */				
				String urlParameters = AuthUtil.getUrlEncodedParametersToSendMessage(
						fromUserName,
						sendCamImageTo,
						customData
						);			
				
				URL url = new URL("https://chat-server.example/spring-main/gmcchat/sendmessagetoname");
				conn = (HttpURLConnection)url.openConnection();
				conn.setRequestMethod("POST");
				// The credential string is sent unchanged as the header value.
				conn.setRequestProperty("Authorization", basicAuthStringBase64); 
				conn.setDoOutput(true);				
				
				// The body must be fully written and closed before the response code is read
				// below.
				OutputStream os = conn.getOutputStream();
				OutputStreamWriter wr = new OutputStreamWriter(os);	
				wr.write(urlParameters);
				wr.flush();
				wr.close();
				
				boolean isError=false;
				// Any 4xx or 5xx status counts as a failure, so 401 yields the reason "HTTP 401";
				// 2xx and 3xx count as sent.
				if(conn.getResponseCode()>=400){ isError=true;	}

				if(isError){
					InputStream in = new BufferedInputStream(conn.getErrorStream());
					// The error body is read and discarded; only the status code is kept as the
					// reason.
					StreamUtil.readStream(in);	
					notSentReason = "HTTP " + conn.getResponseCode();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// Network failures use the exception text as the reason, which also makes the
				// toast appear.
				notSentReason = e.toString();
			} finally {
				// Runs on both the success and failure paths to release the connection.
				if(conn != null) { conn.disconnect(); }	
			}
			Log.d(TAG, "RESTSendMessageToName.doInBackground() >>"); 

			return notSentReason;
		}
		
		/**
		 * This method is executed in main thread on UI
		 */
		@Override
		protected void onPostExecute(String result) {
			Log.d(TAG, "RESTSendMessageToName.onPostExecute() <<"); 

			if (!result.isEmpty()) {
				Toast.makeText(context, R.string.photo_not_sent, Toast.LENGTH_LONG).show();
			}
			Log.d(TAG, "RESTSendMessageToName.onPostExecute() >>"); 
		}		
	}	
}
