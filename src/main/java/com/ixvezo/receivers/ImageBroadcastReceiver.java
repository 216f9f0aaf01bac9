/*
 * Reacts to a cam-image broadcast for the current profile. It reads visibility flags and names
 * from shared preferences and picks one outcome: refresh MainActivity, restart
 * ChatBrowserActivity, post a notification, or only store the image message in sqlite. Every
 * outcome stores the message, either through updateSQLite or inside startMainActivity. getImageUri
 * is used by the notification path and the MainActivity path. It decodes the file named by the
 * intent's data URI and inserts a resized copy into the media store, so each of those paths adds a
 * new media store entry.
 */
package com.ixvezo.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ixvezo.ApplicationConstants;
import com.ixvezo.activities.ChatBrowserActivity;
import com.ixvezo.activities.MainActivity;
import com.ixvezo.gamechat.R;
import com.ixvezo.util.DateTimeUtil;
import com.ixvezo.util.ImageUtil;
import com.ixvezo.util.SQLiteHelperUtil;

/**
 * Handles the "send cam image" broadcast: depending on which activity is visible,
 * refreshes an activity, stores the image message into sqlite or sends a notification.
 */
public class ImageBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = "ImageBroadcastReceiver";

    /**
     * Cached on the first matching broadcast and reused. updateSQLite and startMainActivity read
     * it without a null check, so they rely on onReceive having set it first.
     */
    private SharedPreferences sharedPreferences;

    public ImageBroadcastReceiver() {
        Log.d(TAG, "ImageBroadcastReceiver() <<");
        Log.d(TAG, "ImageBroadcastReceiver() >>");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive() <<");
        String action = intent.getAction();
        // Get extra data included in the Intent
        if (intent.getExtras() != null && "com.ixvezo.activities.SEND_CAM_IMAGE".equals(action)) {
            if (sharedPreferences == null) {
                sharedPreferences = context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
            }
            // toUserName comes from the sendCamImageTo extra and is matched against the selected
            // user below to decide whether MainActivity shows this recipient.
            String fromUserName = intent.getExtras().getString("fromUserName");
            String toUserName = intent.getExtras().getString("sendCamImageTo");
            //do we have activities should be updated by this broadcast message:
            String chatUserProfileName = sharedPreferences.getString("chatUserProfileName", "chatUserProfileNotSet");
            String selectedUserName = sharedPreferences.getString("selectedUserName", "");
            boolean isChatBrowserActivityVisible = sharedPreferences.getBoolean("isChatBrowserActivityVisible", false);
            boolean isChatBrowserActivityWithSearchVisible = sharedPreferences.getBoolean("isChatBrowserActivityWithSearchVisible", false);
            boolean isApplicationExited = sharedPreferences.getBoolean("isApplicationExited", false);
            String lastVisibleActivity = sharedPreferences.getString("lastVisibleActivity", "");
            // Only images sent by the current profile are handled, and the branches are tried in
            // order. A visible MainActivity showing the recipient beats every flag. Example:
            // MainActivity last visible but a different user selected, search activity hidden,
            // chat browser visible; this gives updateSQLite and then startChatBrowserActivity.
            if ("com.ixvezo.activities.SEND_CAM_IMAGE".equals(intent.getAction()) && fromUserName.equals(chatUserProfileName)) {
                if (ApplicationConstants.MAIN_ACTIVITY.equals(lastVisibleActivity) && toUserName.equals(selectedUserName)) {//MainActivity is showed and userSelected from this user - recreate Mainactivity
                    startMainActivity(fromUserName, context, intent);
                } else if (isChatBrowserActivityWithSearchVisible) {// activity is visible, notification
                    sendNotification(fromUserName, intent, context);
                } else if (isChatBrowserActivityVisible) {//chat browser activity is visible, restart chat activity and show current message
                    updateSQLite(intent, context, getIncomingMessageFromIntent(intent), fromUserName);
                    startChatBrowserActivity(fromUserName, context, intent);
                } else if (isApplicationExited) {//application is exited - send notification
                    sendNotification(fromUserName, intent, context);
                } else if (!isApplicationExited){
                    if (ApplicationConstants.MAIN_ACTIVITY.equals(lastVisibleActivity)) {//MainActivity is showed - recreate Mainactivity
                        startMainActivity(fromUserName, context, intent);
                    } else {//activity is not visible - just update sql from intent data
                        updateSQLite(intent, context, getIncomingMessageFromIntent(intent), fromUserName);
                    }
                }
            }
            Log.d(TAG, "onReceive() >>");
        }
    }

    private String getIncomingMessageFromIntent(Intent intent) {
        Log.d(TAG, "getIncomingMessageFromIntent() <<");
        Log.d(TAG, "getIncomingMessageFromIntent() >>");
        // A missing CCS extra yields an empty string rather than null, so the ImageUtil parsers in
        // updateSQLite always receive a string.
        return intent.getExtras().getString("CCS", "");
    }

    private void sendNotification(String fromUserName, Intent intent, Context context) {
        Log.d(TAG, "sendNotification() <<");
        String incomingMessage = getIncomingMessageFromIntent(intent);
        String miniThumbnailString = ImageUtil.getMiniThumbFromIntent(context, intent);

        // The message is written to sqlite before the notification is built, so it is already
        // stored when the user taps it.
        updateSQLite(intent, context, incomingMessage, fromUserName);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.ic_lightchat);
        mBuilder.setContentTitle(ApplicationConstants.APP_NAME);
        mBuilder.setContentText(ApplicationConstants.YOU_HAVE_NEW_MESSAGES);
        mBuilder.setAutoCancel(true);
        mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

        // Tapping opens ChatBrowserActivity for the recipient. It carries the media store URI from
        // getImageUri rather than the raw message, plus the thumbnail and the user image.
        Intent resultIntent = new Intent(context, ChatBrowserActivity.class);
        resultIntent.putExtra("selectedUserName", intent.getExtras().getString("sendCamImageTo"));
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        String incomingImageString = getImageUri(context, intent);
        resultIntent.putExtra("incomingMessage", incomingImageString);
        resultIntent.putExtra("miniThumbString", miniThumbnailString);
        String userImage = intent.getExtras().getString("selectedUserImage");
        resultIntent.putExtra("selectedUserImage", userImage);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so a newer
        // notification replaces the extras of an earlier one.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id means each new notification replaces the previous one instead of stacking.
        int notificationID = 1;
        mNotificationManager.notify(notificationID, mBuilder.build());
        Log.d(TAG, "sendNotification() >>");
    }

    /**
     * The timestamp here is the current time, unlike startMainActivity, which uses the image id
     * extra. The thumbnail and the image path are both cut out of the raw message text.
     */
    private void updateSQLite(Intent intent, Context context, String incomingMessage, String fromUserName) {
        Log.d(TAG, "updateSQLite() <<");
        String timestamp = DateTimeUtil.getDateTime();
        String selectedUserName = sharedPreferences.getString("selectedUserName", "");
        boolean isMine = fromUserName.equals(sharedPreferences.getString("chatUserProfileName", "chatUserProfileNotSet"));
        String miniThumbString = ImageUtil.getMiniSubStringFromIncomingMessage(incomingMessage);
        String imagePath = ImageUtil.getImagePathFromIncomingMessage(incomingMessage);
        SQLiteHelperUtil.insertImageMessage(context, String.valueOf(isMine), selectedUserName, miniThumbString, timestamp, imagePath);
        // Only messages from others raise the unread count, by reading the stored value and
        // writing it back plus one: a count of 3 becomes 4.
        if (!isMine) {//the user's own photo is not unread
            int unreadMessagesNumber = SQLiteHelperUtil.getUnreadMessagesNumber(context, fromUserName);
            SQLiteHelperUtil.updateUserInfoUnreadMessages(context, fromUserName, ++unreadMessagesNumber);//increment unread messages number
        }
        Log.d(TAG, "updateSQLite() >>");
    }

    /**
     * Refreshes MainActivity first. It then stores the message as the user's own (isMine "true"),
     * with the image id extra as its timestamp and the media store URI from getImageUri as its
     * path.
     */
    private void startMainActivity(String fromUserName, Context context, Intent intent) {
        Log.d(TAG, "startMainActivity() <<");
        Uri imageURi = intent.getData();
        String timestamp = intent.getExtras().getString("timestampImageId");
        refreshMainActivity(context, imageURi, timestamp);

        String localImageURI = getImageUri(context, intent);
        String miniThumbnailString = ImageUtil.getMiniThumbFromIntent(context, intent);
        String selectedUserName = sharedPreferences.getString("selectedUserName", "");
        SQLiteHelperUtil.insertImageMessage(context, "true", selectedUserName, miniThumbnailString,
                timestamp, localImageURI);

        Log.d(TAG, "startMainActivity() >>");
    }

    /**
     * The refresh flag, the image URI and the image id tell MainActivity what to reload.
     * FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an activity.
     */
    private void refreshMainActivity(Context context, Uri imageURi, String timestamp) {
        Log.d(TAG, "refreshMainActivity() <<");
        Intent intentMainActivity = new Intent(context, MainActivity.class);

        intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);//start activity in a new task if needed, remove all activities on top of it
        intentMainActivity.setData(imageURi);
        intentMainActivity.putExtra("timestampImageId", timestamp);
        intentMainActivity.putExtra("refreshMainActivity", true);
        intentMainActivity.putExtra("adapterViewPosition", true);
        //context here is BroadcastReceiver specified context
        context.startActivity(intentMainActivity);
        Log.d(TAG, "refreshMainActivity() >>");
    }

    /**
     * The screen size extras bound the decoded bitmap, and a missing extra reads as 0. insertImage
     * returns the new entry's content URI as a string, or null if the insert fails; callers pass
     * that value on as is.
     */
    private String getImageUri(Context context, Intent intent) {
        Log.d(TAG, "getImageUri() <<");
        Uri outputFileUri = intent.getData();
        ContentResolver contentResolver = context.getContentResolver();

        int targetH = intent.getExtras().getInt("screenHeight");
        int targetW = intent.getExtras().getInt("screenWidth");
        Bitmap imageBitmap = ImageUtil.getResizedBitmap(outputFileUri.getPath(), targetH, targetW);

        String imageUrl = MediaStore.Images.Media.insertImage(contentResolver,
                imageBitmap, ImageUtil.getFileNameByUri(context, outputFileUri), "");
        Log.d(TAG, "getImageUri() <<");
        return imageUrl;

    }

    /**
     * Unlike the notification path, this hands ChatBrowserActivity the raw message text rather
     * than a media store URI.
     */
    private void startChatBrowserActivity(String fromUserName, Context context, Intent intent) {
        Log.d(TAG, "startChatBrowserActivity() <<");
        Intent intentChatBrowserActivity = new Intent(context, ChatBrowserActivity.class);
        intentChatBrowserActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);//start activity in a new task if needed, remove all activities on top of it
        intentChatBrowserActivity.putExtra("incomingMessage", getIncomingMessageFromIntent(intent));
        String userImage = intent.getExtras().getString("selectedUserImage");
        intentChatBrowserActivity.putExtra("selectedUserImage", userImage);
        //context here is BroadcastReceiver specified context
        context.startActivity(intentChatBrowserActivity);
        Log.d(TAG, "startChatBrowserActivity() >>");
    }


}
