/*
 * Routes incoming broadcasts according to visibility flags stored in the private
 * "SharedPreferences" file. For a push RECEIVE message it reads the sender and payload from the
 * extras, then chooses by which screen is visible and whether the app was exited. It either opens
 * MainActivity or ChatBrowserActivity, stores the message in SQLite, or stores it and posts a
 * notification. updateSQLite is the shared persistence step: it inserts a text or image row and
 * increments the sender's unread counter. Other accepted actions only load the preferences.
 */
package com.ixvezo.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.ixvezo.ApplicationConstants;
import com.ixvezo.activities.ChatBrowserActivity;
import com.ixvezo.activities.MainActivity;
import com.ixvezo.gamechat.R;
import com.ixvezo.util.DateTimeUtil;
import com.ixvezo.util.ImageUtil;
import com.ixvezo.util.SQLiteHelperUtil;

/**
 * This Broadcast receiver is invoked when message from server is received.
 * This class uses visibility flags stored in shared preferences to determine
 * how the application on the device should respect the incoming message.
 * 
 *
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	public static final String TAG = "GcmBroadcastReceiver";

	/**
	 * Accepted by the action filter in onReceive, but its matching branch takes no action.
	 */
	public static final String IMAGE_UPDATED_INTENT = "com.ixvezo.activities.IMAGE_UPDATED";
	/**
	 * The push delivery action, and the only one that leads to routing a message.
	 */
	public static final String RECEIVE_INTENT = "com.google.android.c2dm.intent.RECEIVE";

	/**
	 * Loaded on the first matching broadcast and reused by later calls on the same instance.
	 */
	private SharedPreferences sharedPreferences;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive() <<");
		String action = intent.getAction();
		
		/** Handle only known actions that carry extras */
		if (intent.getExtras() != null
				&& (RECEIVE_INTENT.equals(action)
						|| IMAGE_UPDATED_INTENT.equals(action)
						|| "com.ixvezo.activities.SEND_CAM_IMAGE".equals(action))) {
			
			/** Init shared preferences if null */
			if(sharedPreferences==null){
				// This is the same file name and private mode that DeleteImageBroadcastReceiver
				// reads, so flags written elsewhere in the app are seen here.
				sharedPreferences = context
						.getSharedPreferences(
								"SharedPreferences",
								Context.MODE_PRIVATE);			
			}
			
			/** Fetch here data needed to define state of UI to be presented 
			 * with lates received messages
			 */
			String fromUserName = intent.getExtras().getString("fromUserName");
			String imageUserName = intent.getExtras().getString("sendCamImageTo");
			String currentUserStringName = sharedPreferences.getString("chatUserProfileName","chatUserProfileNotSet");
			String selectedRecipientFromUI = sharedPreferences.getString("selectedUserName","");
			// Every flag defaults to false, so a missing flag counts as not visible and a missing
			// exit flag counts as the app still running.
			boolean isMainActivityVisible = sharedPreferences.getBoolean("isMainActivityVisible", false);
			boolean isChatBrowserActivityVisible = sharedPreferences.getBoolean("isChatBrowserActivityVisible", false);
			boolean isChatBrowserActivityWithSearchVisible = sharedPreferences.getBoolean("isChatBrowserActivityWithSearchVisible", false);
			boolean isApplicationExited = sharedPreferences.getBoolean("isApplicationExited", false);
			String lastVisibleActivity = sharedPreferences.getString("lastVisibleActivity", "");
			
			/** Delegate incoming text messages */
			if (RECEIVE_INTENT.equals(intent.getAction())) {

				// Branch order matters: the first true condition wins. Example: MainActivity is
				// visible with "bob" selected and a message arrives from "alice". The first branch
				// fails; with no browser flags set and the app not exited, the last branch runs.
				// If lastVisibleActivity equals MAIN_ACTIVITY, MainActivity is still opened;
				// otherwise only SQLite is updated. A visible search screen takes precedence over
				// the plain chat browser flag.
				if(isMainActivityVisible
						&& fromUserName.equals(selectedRecipientFromUI)){
					/** User from main activity */
					
					/** Open main activity*/
					startMainActivity(fromUserName,context,intent);		

				}else if(isChatBrowserActivityWithSearchVisible){

					/** Send notification and aditionaly update SQLite */
					sendNotification(fromUserName,intent,context);					

				}else if(isChatBrowserActivityVisible){
					/** Chat browser activity is visible, add incoming text 
					 * directly to SQLite */
					
					/** Update SQLite*/
					updateSQLite(context,getIncomingMessageFromIntent(intent),fromUserName);
					
					/** Open chat browser activity*/
					startChatBrowserActivity(fromUserName,context,intent);		

				}else if(isApplicationExited){

					/** Send notification and update SQLite */
					sendNotification(fromUserName,intent,context);
					
				}else if(!isApplicationExited){
					/** All other cases, activity is not visible, but application is not exited:
					 * open main activity if it was the last visible activity,
					 * otherwise only update SQLite */
					if(ApplicationConstants.MAIN_ACTIVITY.equals(lastVisibleActivity)){
						/** Open main activity*/
						startMainActivity(fromUserName,context,intent);										
					}else{			
						/** Update SQLite*/
						updateSQLite(context,getIncomingMessageFromIntent(intent),fromUserName);
					}				
				}
			}	
			else if (IMAGE_UPDATED_INTENT.equals(intent.getAction())) {				
				/** Image updates are not handled here */
			}
			Log.d(TAG, "onReceive() >>");
		} 
	}

	/**
	 * Helper method for obtaining incoming message from intent
	 * 
	 * @param intent
	 * @return
	 */
	private String getIncomingMessageFromIntent(Intent intent) {
		Log.d(TAG, "getIncomingMessageFromIntent() <<");

		Log.d(TAG, "getIncomingMessageFromIntent() >>");
		// The two-argument getString returns "" when the CCS key is missing or null, so callers
		// always get a non-null message.
		return intent.getExtras().getString("CCS", "");
	}	
	
	/**
	 * Helper method for default notification management
	 * 
	 * @param fromUserName
	 * @param intent
	 */
	private void sendNotification(String fromUserName, Intent intent, Context context) {
		Log.d(TAG, "sendNotification() <<");

		/** Update SQLITE */
		String messageRecived = getIncomingMessageFromIntent(intent);
		// The message is stored before the notification is built, so it is kept even if the user
		// never taps the notification.
		updateSQLite(context,messageRecived,fromUserName);
		
		/** Construct the notification */
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context);
		mBuilder.setSmallIcon(R.drawable.ic_lightchat);
		mBuilder.setContentTitle(ApplicationConstants.APP_NAME);
		mBuilder.setContentText(ApplicationConstants.YOU_HAVE_NEW_MESSAGES);
		mBuilder.setAutoCancel(true);
		mBuilder.setDefaults(Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE);

		/** Create intent for clicked notification */
		Intent resultIntent = new Intent(context, ChatBrowserActivity.class);
		// Tapping opens ChatBrowserActivity for this sender, carrying the message text and the
		// selectedUserImage value copied from the push extras.
		resultIntent.putExtra("selectedUserName", fromUserName);
		// CLEAR_TOP removes any activities above an existing ChatBrowserActivity in its task
		// instead of stacking a new one.
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
		resultIntent.putExtra("incomingMessage", messageRecived);
		String imageStringFromServer = intent.getExtras().getString("selectedUserImage");
		resultIntent.putExtra("selectedUserImage", imageStringFromServer);

		/** Create pending intent for the notification */
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent);

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// A fixed ID makes each notification replace the previous one: messages from two senders
		// leave a single notification pointing at the second.
		int notificationID = 1;
		mNotificationManager.notify(notificationID, mBuilder.build());

		Log.d(TAG, "sendNotification() >>");
	}
	
	/**
	 * Helper method for storing the incoming message and updating
	 * number of user-to-user unread messages
	 * 
	 * @param context
	 * @param incomingMessageReceived
	 * @param fromUserName
	 */
	private void updateSQLite(Context context,String incomingMessageReceived,String fromUserName) {
		Log.d(TAG, "updateSQLite() <<");
		
		/** Update SQLITE */
		String stamp = DateTimeUtil.getDateTime();
		
		// ImageUtil decides whether the payload is an image. For an image, the mini thumbnail
		// substring and the image path are parsed out of the same message string.
		if(ImageUtil.isImageMessage(incomingMessageReceived)){
			// The string "false" marks the row as not sent by the current user; the text path
			// passes the same literal.
			String isCurrentUser = "false";
			String messageReceivedFromUser = fromUserName;
			String miniThumbNailSubstring = ImageUtil.getMiniSubStringFromIncomingMessage(incomingMessageReceived);
			String imagePath = ImageUtil.getImagePathFromIncomingMessage(incomingMessageReceived);
			
			SQLiteHelperUtil.insertImageMessage(
					context,
					isCurrentUser,
					messageReceivedFromUser,
					miniThumbNailSubstring,
					stamp,
					imagePath
					);				
		}else{
			SQLiteHelperUtil.insertMessage(context, "false", fromUserName, incomingMessageReceived, stamp);								
		}
		
		// A read-modify-write step: the stored count is read and written back one higher, so 2
		// unread becomes 3.
		int unreadMessagesNumber = SQLiteHelperUtil.getUnreadMessagesNumber(context,fromUserName);	
		SQLiteHelperUtil.updateUserInfoUnreadMessages(context,fromUserName,unreadMessagesNumber+1);
		
		Log.d(TAG, "updateSQLite() >>");
	}	
	
	/**
	 * Helper method for starting MainActivity activity from GCM
	 * 
	 * @param fromUserName
	 * @param context
	 * @param intent
	 */
	private void startMainActivity(String fromUserName, Context context, Intent intent) {
		Log.d(TAG, "startMainActivity() <<");

		// Starting an activity from a receiver's non-Activity context requires
		// FLAG_ACTIVITY_NEW_TASK. Unlike the notification path, this one does not write SQLite.
		Intent intentMainActivity = new Intent(context,MainActivity.class);
		intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);	
		intentMainActivity.putExtra("incomingMessage", getIncomingMessageFromIntent(intent));
		String imageStringFromServer = intent.getExtras().getString("selectedUserImage");
		intentMainActivity.putExtra("selectedUserImage", imageStringFromServer);
		context.startActivity(intentMainActivity);		
		
		Log.d(TAG, "startMainActivity() >>");
	}

	/**
	 * Helper method for starting ChatBrowserActivity activity from GCM
	 * 
	 * @param fromUserName
	 * @param context
	 * @param intent
	 */
	private void startChatBrowserActivity(String fromUserName, Context context, Intent intent) {
		Log.d(TAG, "startChatBrowserActivity() <<");

		// Unlike the notification intent, this intent carries no selectedUserName extra, only the
		// message and the selectedUserImage value.
		Intent intentChatBrowserActivity = new Intent(context,ChatBrowserActivity.class);
		intentChatBrowserActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);	
		intentChatBrowserActivity.putExtra("incomingMessage", getIncomingMessageFromIntent(intent));
		String imageStringFromServer = intent.getExtras().getString("selectedUserImage");
		intentChatBrowserActivity.putExtra("selectedUserImage", imageStringFromServer);
		context.startActivity(intentChatBrowserActivity);		
		
		Log.d(TAG, "startChatBrowserActivity() >>");
	}	
}
