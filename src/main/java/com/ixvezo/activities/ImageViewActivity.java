/*
 * Shows one image, given as a content URI string in the "galleryImageUri" extra, fitted to the
 * screen. Both onCreate and onNewIntent pass their intent to handleIntent, which decodes a bitmap
 * bounded by the display size, turns wider-than-tall images by 90 degrees, and puts the result on
 * the image view.
 */
package com.ixvezo.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.ixvezo.gamechat.R;
import com.ixvezo.util.ImageUtil;

public class ImageViewActivity extends Activity {
	private static final String TAG = "ImageViewActivity";
	private ImageView imageView;
	/**
	 * Holds the latest decoded image; each handled intent replaces it.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate() <<");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_view);
		imageView = (ImageView) findViewById(R.id.imageView);

		// Must follow the findViewById call, because handleIntent puts the bitmap on imageView.
		handleIntent(getIntent());

		Log.d(TAG, "onCreate() >>");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d(TAG, "onNewIntent() <<");
		handleIntent(intent);
		Log.d(TAG, "onNewIntent() >>");
	}

	private void handleIntent (Intent intent) {
		Log.d(TAG, "handleIntent() <<");
		String imageUriString = intent.getStringExtra("galleryImageUri");
		if (imageUriString == null) {
			// Without the extra, the activity closes and nothing is decoded.
			finish();
		}
		else {
			Uri imageUri = Uri.parse(imageUriString);

			DisplayMetrics dm = ImageUtil.getDisplayMetrics(getWindowManager());
			// Screen height and width are passed as the size limits for decoding, in that order.
			bitmap = ImageUtil.getResizedBitmapFromFileDescriptor(getContentResolver(),
					imageUri, dm.heightPixels, dm.widthPixels);

			// Landscape images are rotated to fit the portrait screen.
			if (bitmap.getWidth() > bitmap.getHeight()) {
				bitmap = ImageUtil.rotateBitmap(bitmap, 90.0F);
			}
			imageView.setImageBitmap(bitmap);

			Log.d(TAG, "handleIntent() >>");
		}
	}

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume() <<");


        Log.d(TAG, "onResume() >>");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause() <<");

        super.onPause();

        Log.d(TAG, "onPause() >>");
    }

}
