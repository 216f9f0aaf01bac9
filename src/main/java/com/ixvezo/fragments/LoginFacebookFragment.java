package com.ixvezo.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixvezo.activities.ChatBrowserActivity;
import com.ixvezo.gamechat.R;
import com.ixvezo.util.AuthUtil;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows the Facebook login button. A Facebook login registers the user with the chat server;
 * once the server accepts, the user is stored as authorized and the chat browser opens.
 */
public class LoginFacebookFragment extends Fragment {

	private static final String TAG = "LoginFacebookFragment";

	private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	private CallbackManager callbackManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView() <<");
		View view = inflater.inflate(R.layout.fragment_login_facebook, container, false);
		LoginButton loginButton = (LoginButton) view.findViewById(R.id.login_button);
		callbackManager = CallbackManager.Factory.create();
		loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			public void onSuccess(LoginResult loginResult) {
				GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
					public void onCompleted(JSONObject user, GraphResponse response) {
						new RESTAddUser(getActivity()).execute(user.optString("name"),
								user.optString("gender", "empty parmeter"), user.optString("email"));
					}
				}).executeAsync();
			}

			public void onCancel() {
				Log.d(TAG, "Facebook login cancelled.");
			}

			public void onError(FacebookException exception) {
				Log.e(TAG, "Facebook login failed.", exception);
			}
		});
		Log.d(TAG, "onCreateView() >>");
		return view;
	}

	/* class for REST add user: registers the user and the device with the chat server */
	private static class RESTAddUser extends AsyncTask<String, String, Boolean> {

		private final Activity activity;

		private String name;

		RESTAddUser(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Log.d(TAG, "RESTAddUser.doInBackground() <<");
			name = params[0];
			boolean isAccepted = false;
			HttpURLConnection urlConnection = null;
			try {
				String regId = GoogleCloudMessaging.getInstance(activity).register(GCM_SENDER_ID);
				String urlParameters = AuthUtil.getAddUserUrlEncodedParameters(name, regId, params[1], params[2]);

				URL url = new URL("https://springrest.example/spring-main/gmcchat/adduser");
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty("Authorization", AuthUtil.getBasicAuthStringBase64());
				urlConnection.setDoOutput(true);
				OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
				writer.write(urlParameters);
				writer.close();
				isAccepted = urlConnection.getResponseCode() < 400;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			Log.d(TAG, "RESTAddUser.doInBackground() >>");
			return isAccepted;
		}

		@Override
		protected void onPostExecute(Boolean isAccepted) {
			Log.d(TAG, "RESTAddUser.onPostExecute() isAccepted: " + isAccepted);
			if (isAccepted) {
				SharedPreferences sharedPreferences = activity.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
				sharedPreferences.edit().putBoolean("authorized", true).putString("chatUserProfileName", name)
						.putString("basicAuthStringBase64", AuthUtil.getBasicAuthStringBase64()).commit();

				Intent chatBrowserActivity = new Intent(activity, ChatBrowserActivity.class);
				chatBrowserActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(chatBrowserActivity);
				activity.finish();
			}
		}
	}
}
