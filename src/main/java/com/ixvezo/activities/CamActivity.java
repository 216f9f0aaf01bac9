package com.ixvezo.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.ixvezo.gamechat.R;
import com.ixvezo.helpers.CamActivityHelper;
import com.ixvezo.util.ImageUtil;

import java.io.File;

/**
 * Takes a photo with the device's camera app, shows it and sends it to the selected contact.
 */
public class CamActivity extends Activity {

	private static final String TAG = "CamActivity";
	private static final int REQUEST_IMAGE_CAPTURE = 1;
	private ImageView imageView;
	private Uri outputFileUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate() <<");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cam);
		imageView = (ImageView) findViewById(R.id.cam_image_view);

		File imageFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), ImageUtil.buildImageFileName());
		outputFileUri = Uri.fromFile(imageFile);
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
		Log.d(TAG, "onCreate() >>");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult() <<");
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
			DisplayMetrics displayMetrics = ImageUtil.getDisplayMetrics(getWindowManager());
			CamActivityHelper.setImageViewDimensions(imageView, getWindowManager());
			imageView.setImageBitmap(ImageUtil.getResizedBitmap(outputFileUri.getPath(),
					displayMetrics.heightPixels, displayMetrics.widthPixels));

			SharedPreferences sharedPreferences = getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
			sendBroadcast(CamActivityHelper.createImageBroadcastReceiverIntent(this, sharedPreferences,
					outputFileUri, displayMetrics.heightPixels, displayMetrics.widthPixels));
		}
		Log.d(TAG, "onActivityResult() >>");
	}
}
