package com.ixvezo.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.ixvezo.activities.ImageViewActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Bitmaps, their Base64 text, and image messages. An image message is
 * "LCimageIdParam_" + image id + "_LCimageIdParam" + thumbnail string.
 */
public class ImageUtil {

	private static final String TAG = "ImageUtil";
	private static final String IMAGE_ID_PREFIX = "LCimageIdParam_";
	private static final String IMAGE_ID_SUFFIX = "_LCimageIdParam";
	private static final int THUMBNAIL_SIZE = 96;
	private static final int JPEG_QUALITY = 90;

	public static boolean isImageMessage(String message) {
		return message != null && message.startsWith(IMAGE_ID_PREFIX)
				&& message.indexOf(IMAGE_ID_SUFFIX) >= IMAGE_ID_PREFIX.length();
	}

	/** The image id of an image message, null for any other message. */
	public static String getImagePathFromIncomingMessage(String message) {
		if (!isImageMessage(message)) {
			return null;
		}
		return message.substring(IMAGE_ID_PREFIX.length(), message.indexOf(IMAGE_ID_SUFFIX));
	}

	/** The thumbnail string of an image message, null for any other message. */
	public static String getMiniSubStringFromIncomingMessage(String message) {
		if (!isImageMessage(message)) {
			return null;
		}
		return message.substring(message.indexOf(IMAGE_ID_SUFFIX) + IMAGE_ID_SUFFIX.length());
	}

	public static String getStringFromBitmap(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	public static String getStringFromBitmapThumbnail(Bitmap bitmap) {
		return getStringFromBitmap(ThumbnailUtils.extractThumbnail(bitmap, THUMBNAIL_SIZE, THUMBNAIL_SIZE));
	}

	/** The bitmap of a Base64 image string, null where the text holds none. */
	public static Bitmap imageStringToBitmapImage(String imageString) {
		if (TextUtils.isEmpty(imageString)) {
			return null;
		}
		try {
			byte[] bytes = Base64.decode(imageString, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (IllegalArgumentException e) {
			Log.d(TAG, "imageStringToBitmapImage() no image: " + e.getMessage());
			return null;
		}
	}

	public static Bitmap getThumbnail(ContentResolver contentResolver, String path) {
		Bitmap bitmap = getResizedBitmap(path, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
		return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
	}

	/** The thumbnail string of the image file at the intent's data. */
	public static String getMiniThumbFromIntent(Context context, Intent intent) {
		Bitmap thumbnail = getThumbnail(context.getContentResolver(), intent.getData().getPath());
		return thumbnail == null ? null : getStringFromBitmap(thumbnail);
	}

	public static Bitmap getResizedBitmap(String path, int targetHeight, int targetWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, targetHeight, targetWidth);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap getResizedBitmapFromFileDescriptor(ContentResolver contentResolver, Uri uri,
			int targetHeight, int targetWidth) {
		try {
			return decodeSampled(contentResolver, uri, targetHeight, targetWidth);
		} catch (IOException e) {
			Log.d(TAG, "getResizedBitmapFromFileDescriptor() " + e.getMessage());
			return null;
		}
	}

	/** The image at the uri, decoded no larger than it needs for the screen. */
	public static Bitmap decodeUri(Uri uri, Context context) throws IOException {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return decodeSampled(context.getContentResolver(), uri, displayMetrics.heightPixels, displayMetrics.widthPixels);
	}

	private static Bitmap decodeSampled(ContentResolver contentResolver, Uri uri, int targetHeight, int targetWidth)
			throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decodeFileDescriptor(contentResolver, uri, options);
		options.inSampleSize = calculateInSampleSize(options, targetHeight, targetWidth);
		options.inJustDecodeBounds = false;
		return decodeFileDescriptor(contentResolver, uri, options);
	}

	/* each pass reads from a descriptor of its own */
	private static Bitmap decodeFileDescriptor(ContentResolver contentResolver, Uri uri, BitmapFactory.Options options)
			throws IOException {
		ParcelFileDescriptor descriptor = contentResolver.openFileDescriptor(uri, "r");
		try {
			return BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);
		} finally {
			descriptor.close();
		}
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int targetHeight, int targetWidth) {
		int inSampleSize = 1;
		while (options.outHeight / (inSampleSize * 2) >= targetHeight
				&& options.outWidth / (inSampleSize * 2) >= targetWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static DisplayMetrics getDisplayMetrics(WindowManager windowManager) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics;
	}

	public static String getFileNameByUri(Context context, Uri uri) {
		return uri.getLastPathSegment();
	}

	public static String buildImageFileName() {
		return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
	}

	/** Opens ImageViewActivity on the image; the context may be a service's. */
	public static void showImage(Context context, String imageUri) {
		Intent imageViewIntent = new Intent(context, ImageViewActivity.class);
		imageViewIntent.putExtra("galleryImageUri", imageUri);
		imageViewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(imageViewIntent);
	}
}
