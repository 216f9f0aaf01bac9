package com.ixvezo.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.ixvezo.fragments.LoginFacebookFragment;
import com.ixvezo.gamechat.R;
import com.ixvezo.util.AdBuddizAdUtil;
import com.facebook.FacebookSdk;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Entry screen. If "authorized" is stored as true it goes straight to the chat browser; otherwise
 * it hosts the Facebook login fragment.
 */
public class LoginActivity extends FragmentActivity {
    private static final String TAG = "LoginActivity";
    private SharedPreferences sharedPreferences;
	private LoginFacebookFragment loginFacebookFragment;
    private static final int RC_RES_REQUEST = 1;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate() <<");
		super.onCreate(savedInstanceState);

        AdBuddizAdUtil.adBuddizAdInitialize(this);

		// The Facebook SDK is initialized before the login layout and fragment are created,
		// because they depend on it.
		FacebookSdk.sdkInitialize(getApplicationContext());

        sharedPreferences = getSharedPreferences("SharedPreferences",
                Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
        	Log.e(TAG, " The value of the SharedPreferences is null. ");
        }
        // A missing key reads as false, so a first launch shows the login screen.
        boolean isAuthorized = sharedPreferences.getBoolean("authorized", false);
        if (isAuthorized) {
        	startChatBrowserActivity();
        }
        if (!isAuthorized) {
	        setContentView(R.layout.activity_login);
	        // On recreation the fragment manager restores the fragment itself, so adding it again
	        // would stack a second copy. In that case it is only looked up.
	        if (savedInstanceState == null) {
	            loginFacebookFragment = new LoginFacebookFragment();
	            getSupportFragmentManager().beginTransaction()
	                .add(android.R.id.content, loginFacebookFragment).commit();
	        } else {
	            loginFacebookFragment = (LoginFacebookFragment) getSupportFragmentManager().
	                findFragmentById(android.R.id.content);
	        }
        }

        Log.d(TAG, "onCreate() >>");
    }
	
    private void startChatBrowserActivity() {
    	Log.d(TAG, "startChatBrowserActivity() <<");
    	Intent chatBrowserActivity = new Intent(getApplicationContext(), ChatBrowserActivity.class);
    	// Clearing the stack and finishing this activity means Back from the chat browser does not
    	// return to login.
    	chatBrowserActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(chatBrowserActivity);

        finish();
    	Log.d(TAG, "startChatBrowserActivity() >>");
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        Log.d(TAG, "checkPlayServices() <<");
        boolean isSupported = true;

        int resultCode =
            GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // False is returned even when a recovery dialog is shown. Its outcome comes back later
        // under RC_RES_REQUEST.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        RC_RES_REQUEST).show();
            } else {
                Log.d(TAG, "This device is not supported.");
            }
            isSupported = false;
        }
        Log.d(TAG, "checkPlayServices() >>");

        return isSupported;
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu() <<");

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);

        Log.d(TAG, "onCreateOptionsMenu() >>");

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected() <<");
        boolean result;

        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // The settings item is consumed with no further action.
        if (id == R.id.action_settings) {
            result = true;
        } else {
            Log.d(TAG, "onOptionsItemSelected() >>");
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

}
