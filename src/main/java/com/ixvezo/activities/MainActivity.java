/*
 * Chat screen for one conversation: it loads the stored messages for the user named in the
 * launching intent from SQLite into a ZeroChatArrayAdapter, shows sent messages at once while an
 * AsyncTask saves them and posts them to the REST server, and handles later intents in
 * onNewIntent. Those intents either carry an incoming text or image message, which is saved and
 * shown, or ask for a refresh that clears a loading marker and its timer or starts an image upload
 * with a progress marker. Tapping an image row shows the image if it is on the device, otherwise
 * marks the row as loading and starts the download service. onResume and onPause keep a visibility
 * flag in shared preferences.
 */
package com.ixvezo.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvezo.adapters.ZeroChatArrayAdapter;
import com.ixvezo.gamechat.R;
import com.ixvezo.providers.MessageProvider;
import com.ixvezo.services.ImageDownloaderService;
import com.ixvezo.services.ImageUploaderService;
import com.ixvezo.util.AdBuddizAdUtil;
import com.ixvezo.util.AuthUtil;
import com.ixvezo.util.DateTimeUtil;
import com.ixvezo.util.ImageUtil;
import com.ixvezo.util.SQLiteHelperUtil;
import com.ixvezo.util.StreamUtil;
import com.ixvezo.util.ValidationUtil;
import com.ixvezo.vo.ImageUploaderServiceIntentVO;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;

public class MainActivity extends AbstractAILabActivity {

    private final static String TAG = "MainActivity";

    /**
     * Holds this activity so the anonymous listeners and the inner AsyncTask can reach it as a
     * Context without qualifying this.
     */
    private Context context = this;

    /**
     * Same instance typed as Activity, which the keyboard helper in the send button listener
     * needs.
     */
    private Activity activity = this;

    public static boolean isActivityVisible;

    private String selectedUserName;

    /**
     * Read from shared preferences in onCreate; it falls back to "chatUserProfileNotSet" when no
     * profile name was stored, and it is sent as the sender of every outgoing message.
     */
    private String chatUserProfileName;

    /**
     * Never assigned here, so outgoing messages are built with false. Rows loaded from SQLite get
     * the inverse of the stored "mine" flag in this position.
     */
    private boolean chatMessageLocation;

    private ListView listView;

    private Button sendButton;

    private EditText chatMessageText;

    private ZeroChatArrayAdapter zeroChatArrayAdapter;

    private SharedPreferences sharedPreferences;

    /**
     * Needs a "selectedUserName" extra in the launching intent: it names the conversation to load,
     * titles the screen and addresses outgoing messages. The "selectedUserImage" bitmap extra
     * becomes the title logo.
     */
    protected void onCreate(Bundle savedInstanceState) {
	Log.d(TAG, "onCreate() <<");

	super.onCreate(savedInstanceState);

	AdBuddizAdUtil.adBuddizAdInitialize(this);

	setContentView(R.layout.activity_main);

	Bundle passedBundle = getIntent().getExtras();

	sharedPreferences = getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);

	selectedUserName = (String) passedBundle.get("selectedUserName");
	chatUserProfileName = sharedPreferences.getString("chatUserProfileName", "chatUserProfileNotSet");

	Bitmap selectedUserImage = getIntent().getParcelableExtra("selectedUserImage");

	setCustomLogoTitle(selectedUserName);
	setCustomLogoImage(new BitmapDrawable(getResources(), selectedUserImage));

	listView = (ListView) findViewById(R.id.zero_chat);
	chatMessageText = (EditText) findViewById(R.id.zero_chat_text);
	sendButton = (Button) findViewById(R.id.zero_chat_send_button);

	zeroChatArrayAdapter = new ZeroChatArrayAdapter(context, R.layout.chat_message_layout);
	listView.setAdapter(zeroChatArrayAdapter);

	// to scroll the list view to bottom on data change
	listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

	// Filled only after the adapter is attached and transcript mode is set, so the list opens
	// scrolled to the newest stored message.
	populateZeroChatArrayAdapter(zeroChatArrayAdapter, selectedUserName);

	// Selects the last row so the newest message is visible even before any data change triggers
	// the transcript scroll.
	listView.setSelection(zeroChatArrayAdapter.getCount() - 1);

	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.d(TAG, "onItemClick() <<");

		// Rows are MessageProvider objects; only rows with an image URI react to a tap.
		MessageProvider selectedMessageProvider = (MessageProvider) listView.getItemAtPosition(position);

		String imageURI = selectedMessageProvider.getImageURI();

		if (imageURI != null) {
		    boolean isImageStoredLocally = isImageStoredLocally(imageURI);

		    /* image already on the device: show it */
		    if (isImageStoredLocally) {
			ImageUtil.showImage(context, imageURI);
		    }
		    /* otherwise show a loading view and download it */
		    else {
			// The row position, as a string, is the key for the loading marker. A later refresh
			// intent passes the same string in "removeAdapterViewPosition" to clear that marker
			// and cancel its timer.
			String viewPosition = String.valueOf(position);

			zeroChatArrayAdapter.addLoadingViewPosition(viewPosition);
			// Rebuilds the list from SQLite so the row just marked as loading is drawn with its
			// loading view.
			refreshZeroChatArrayAdapter();

			// The current intent is passed along, but downloadImage builds its service intent only
			// from fields and its other arguments.
			downloadImage(getIntent(), viewPosition, imageURI);
		    }

		    Log.d(TAG, "onItemClick() >>");
		}
	    }
	});

	// to prevent keyboard from popping out onStart of activity
	SQLiteHelperUtil.updateUserInfoUnreadMessages(context, selectedUserName, 0);
	// Opening the conversation also resets its unread count to zero in SQLite before the soft
	// keyboard is hidden.
	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	imm.hideSoftInputFromWindow(chatMessageText.getWindowToken(), 0);

	sendButton.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View view) {
		ValidationUtil.hideSoftKeyboard(activity, (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));

		String message = chatMessageText.getText().toString();

		String timestamp = DateTimeUtil.getDateTime();

		// Built as a text message (first argument false, no image URI). It takes the shared
		// chatMessageLocation value and a timestamp taken here, separate from the one the
		// AsyncTask stores.
		MessageProvider zeroChatMessageProvider = new MessageProvider(false, chatUserProfileName, selectedUserName, message,
			chatMessageLocation, timestamp, null);

		/* add the sent message to the list view */
		zeroChatArrayAdapter.add(zeroChatMessageProvider);

		// send via REST
		RESTSendMessageToName restSendMessageToName = new RESTSendMessageToName();

		// Argument order is recipient, message text, sender, matching params[0], params[1] and
		// params[2] in doInBackground.
		restSendMessageToName.execute(new String[] { selectedUserName, message, chatUserProfileName });

		// to clear and show empty input box
		chatMessageText.setText("");
	    }
	});

	AdBuddizAdUtil.showAdBuddizAd(this);

	Log.d(TAG, "onCreate() >>");
    }

    /* images with a content: URI are already stored on the device */
    protected boolean isImageStoredLocally(String imageURI) {
	Log.d(TAG, "isImageStoredLocally() <<");

	boolean isLocal = false;

	if (imageURI != null) {
	    if (imageURI.trim().startsWith("content:")) {
		isLocal = true;
	    } else {
		Log.d(TAG, "isImageStoredLocally() >>");
	    }
	}

	return isLocal;
    }

    /**
     * Clears the adapter and re-adds one row per stored message of the given user, in cursor
     * order. Columns are read by index: 0 is the "mine" flag as text, 1 the message, 2 the
     * timestamp and 3 the image URI.
     */
    private void populateZeroChatArrayAdapter(ZeroChatArrayAdapter zeroChatArrayAdapterPar, String user) {
	Log.d(TAG, "populateZeroChatArrayAdapter() <<");

	zeroChatArrayAdapterPar.clear();

	Cursor cursor = SQLiteHelperUtil.getMessages(context, user);

	try {
	    while (cursor.moveToNext()) {
		String isMine = cursor.getString(0);
		String message = cursor.getString(1);
		String timestamp = cursor.getString(2);

		/* image column of the SQLite message table */
		String imageURI = cursor.getString(3);

		boolean isImage;
		// A row counts as an image when column 3 holds a non-empty string. Null and "" both give a
		// text row.
		if (TextUtils.isEmpty(imageURI)) {
		    isImage = false;
		} else {
		    isImage = true;
		}

		// The stored flag "false" (a received message) becomes true in the fifth constructor
		// argument and any other value becomes false, so received and sent messages are placed
		// differently.
		MessageProvider messageProvider = "false".equals(isMine) ? new MessageProvider(isImage, chatUserProfileName, selectedUserName,
			message, true, timestamp, imageURI) : new MessageProvider(isImage, chatUserProfileName, selectedUserName, message,
			false, timestamp, imageURI);

		zeroChatArrayAdapterPar.add(messageProvider);
	    }
	} catch (Exception e) {
	    // Any failure while reading stops the loop, leaving the rows added so far; the finally
	    // block still closes the cursor.
	    e.printStackTrace();
	} finally {
	    cursor.close();
	}

	Log.d(TAG, "populateZeroChatArrayAdapter() >>");
    }

    /**
     * Same row building as populateZeroChatArrayAdapter, but without clearing first, so the caller
     * clears. It returns the adapter position, as a string, of the last row whose timestamp equals
     * timeStampImageId, or null if none matches. timeStampImageId must not be null, because equals
     * is called on it for every row.
     */
    private String populateZeroChatArrayAdapterAndGetProgressBarPosition(ZeroChatArrayAdapter zeroChatArrayAdapterPar, String user,
	    String timeStampImageId) {
	Log.d(TAG, "populateZeroChatArrayAdapter() <<");

	String progressBarPosition = null;

	Cursor cursor = SQLiteHelperUtil.getMessages(context, user);

	try {
	    while (cursor.moveToNext()) {
		String isMine = cursor.getString(0);
		String message = cursor.getString(1);
		String timestamp = cursor.getString(2);

		/* image column of the SQLite message table */
		String imageURI = cursor.getString(3);

		boolean isImage;
		if (TextUtils.isEmpty(imageURI)) {
		    isImage = false;
		} else {
		    isImage = true;
		}

		MessageProvider messageProvider = "false".equals(isMine) ? new MessageProvider(isImage, chatUserProfileName, selectedUserName,
			message, true, timestamp, imageURI) : new MessageProvider(isImage, chatUserProfileName, selectedUserName, message,
			false, timestamp, imageURI);

		zeroChatArrayAdapterPar.add(messageProvider);

		if (timeStampImageId.equals(timestamp)) {
		    // getPosition finds the row just added, so with an empty adapter and a match on the
		    // third row the result is "2".
		    progressBarPosition = String.valueOf(zeroChatArrayAdapterPar.getPosition(messageProvider));
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    cursor.close();
	}

	Log.d(TAG, "populateZeroChatArrayAdapter() >>");

	return progressBarPosition;
    }

    @Override
    protected void onNewIntent(Intent intent) {
	Log.d(TAG, "onNewIntent() <<");

	super.onNewIntent(intent);

	AdBuddizAdUtil.adBuddizAdInitialize(this);
	AdBuddizAdUtil.showAdBuddizAd(this);

	// Replaces the stored intent so later getIntent() calls, such as in the item click listener,
	// see the latest extras.
	setIntent(intent);

	boolean isRefreshActivity = intent.getExtras().getBoolean("refreshMainActivity");

	/* refresh activity */
	if (isRefreshActivity) {
	    String adapterViewPosition = intent.getExtras().getString("removeAdapterViewPosition");

	    if (adapterViewPosition != null) {
		zeroChatArrayAdapter.removeLoadingViewPosition(adapterViewPosition);
		// The timer for this position is taken from the adapter and cancelled before its entry is
		// removed, so it stops firing for a row that is no longer loading.
		Timer timer = zeroChatArrayAdapter.getTimer(adapterViewPosition);
		timer.cancel();
		zeroChatArrayAdapter.removeTimer(adapterViewPosition);
	    }

	    // Function to add progress bar in the array Adapter

	    boolean isImageUploading = intent.getExtras().getBoolean("adapterViewPosition");

	    if (isImageUploading) {
		String timeStampImageId = intent.getExtras().getString("timestampImageId");
		// The new list position of the row whose timestamp matches the image id becomes the key
		// for the progress marker and is passed to the uploader service.
		String progressBarPosition = refreshZeroChatArrayAdapterAddProgressbar(timeStampImageId);

		uploadBase64ImageString(intent, progressBarPosition);
	    }

	    refreshZeroChatArrayAdapter();
	}
	/* add to list adapter and refresh */
	else {

	    String miniThumbString = intent.getExtras().getString("miniThumbString");

	    String incomingMessage = intent.getExtras().getString("incomingMessage");
	    boolean isImage = ImageUtil.isImageMessage(incomingMessage);

	    String timestamp = DateTimeUtil.getDateTime();
	    // Text messages are shown with true in the fifth argument and stored as "false", the same
	    // pairing populateZeroChatArrayAdapter produces when it reloads them.
	    if (!isImage) {
		zeroChatArrayAdapter.add(new MessageProvider(isImage, chatUserProfileName, selectedUserName, incomingMessage, true,
			timestamp, null));

		SQLiteHelperUtil.insertMessage(context, "false", selectedUserName, incomingMessage, timestamp);
	    } else {

		boolean isMine;
		String imagePath;

		// A thumbnail extra means a local image: the whole message is used as the image path.
		// Otherwise the image id and the thumbnail are cut out of the message text.
		if (miniThumbString != null) {
		    isMine = true;
		    imagePath = intent.getExtras().getString("incomingMessage");
		} else {
		    isMine = false;
		    // to retrieve imagePath using LC Image ID Param
		    int uploadedImageIdSuffixIndex = incomingMessage.indexOf("_LCimageIdParam") + "_LCimageIdParam".length();
		    String uploadedImageIdPrefix = incomingMessage.substring(0, uploadedImageIdSuffixIndex);
		    String uploadedImageIdPrefixRemovedSuffix = uploadedImageIdPrefix.replaceAll("_LCimageIdParam", "");
		    String uploadedImageIdPrefixRemovedSuffixAndPrefix = uploadedImageIdPrefixRemovedSuffix
			    .replaceAll("LCimageIdParam_", "");
		    imagePath = uploadedImageIdPrefixRemovedSuffixAndPrefix;
		    miniThumbString = incomingMessage.replace(uploadedImageIdPrefix, "");
		}

		zeroChatArrayAdapter.setResources(getResources());
		// The thumbnail text is stored as the message body and the image path as the image URI.
		// isMine is saved as "true" or "false" text, the form the loader's column 0 check expects.
		zeroChatArrayAdapter.add(new MessageProvider(isImage, chatUserProfileName, selectedUserName, miniThumbString, false,
			timestamp, imagePath));
		SQLiteHelperUtil.insertImageMessage(context, String.valueOf(isMine), selectedUserName, miniThumbString, timestamp,
			imagePath);

		// Rebuilds from SQLite so the new row is drawn from its stored form, replacing the row
		// just added.
		refreshZeroChatArrayAdapter();
	    }

	    Log.d(TAG, "onNewIntent() >>");
	}
    }

    /* download image from server */
    private void downloadImage(Intent intent, String adapterViewPositionforImageUploading, String imageURI) {
	Log.d(TAG, "downloadImage() <<");

	String base64StringCredentialsParam = sharedPreferences.getString("basicAuthStringBase64", "");

	Intent imageDownloaderServiceIntent = createImageDownloaderServiceIntent(new ImageUploaderServiceIntentVO.Builder()
		.withContext(context).withAdapterViewPositionforImageUploading(adapterViewPositionforImageUploading)
		.withSelectedUserName(selectedUserName).withChatUserProfileName(chatUserProfileName).withTimestampImageId(imageURI)
		.withBase64StringCredentialsParam(base64StringCredentialsParam).build());

	startImageDownloaderService(imageDownloaderServiceIntent);

	Log.d(TAG, "downloadImage() >>");
    }

    /* upload image to server */
    private void uploadBase64ImageString(Intent intent, String adapterViewPositionforImageUploading) {
	Log.d(TAG, "uploadBase64ImageString() <<");

	DisplayMetrics displayMetrics = ImageUtil.getDisplayMetrics(getWindowManager());

	Uri outputFileUri = intent.getData();

	String timestampImageId = intent.getExtras().getString("timestampImageId");

	String base64StringCredentialsParam = sharedPreferences.getString("basicAuthStringBase64", "");

	Intent imageUploaderServiceIntent = createImageUploaderServiceIntent(new ImageUploaderServiceIntentVO.Builder()
		.withContext(context).withImagePath(outputFileUri.getPath()).withScreenHeight(displayMetrics.heightPixels)
		.withScreenWidth(displayMetrics.widthPixels).withAdapterViewPositionforImageUploading(adapterViewPositionforImageUploading)
		.withSelectedUserName(selectedUserName).withTimestampImageId(timestampImageId)
		.withBase64StringCredentialsParam(base64StringCredentialsParam).build());

	startImageUploaderService(imageUploaderServiceIntent);

	Log.d(TAG, "uploadBase64ImageString() >>");
    }

    private void startImageUploaderService(Intent imageUploaderServiceIntent) {
	Log.d(TAG, "startImageUploaderService() <<");

	startService(imageUploaderServiceIntent);

	Log.d(TAG, "startImageUploaderService() >>");
    }

    /**
     * Copies the value object into extras under fixed keys. The upload service reads them by these
     * names, so renaming a key here breaks the service input.
     */
    private Intent createImageUploaderServiceIntent(ImageUploaderServiceIntentVO imageUploaderServiceIntentVO) {
	Log.d(TAG, "createImageUploaderServiceIntent() <<");

	Intent imageUploaderServiceIntent = new Intent(imageUploaderServiceIntentVO.getContext(), ImageUploaderService.class);

	// Image file path
	imageUploaderServiceIntent.putExtra("imageFilePath", imageUploaderServiceIntentVO.getImagePath());

	// Screen height & width
	imageUploaderServiceIntent.putExtra("screenHeight", imageUploaderServiceIntentVO.getScreenHeight());
	imageUploaderServiceIntent.putExtra("screenWidth", imageUploaderServiceIntentVO.getScreenWidth());

	// to get adapter position of progress bar - should be null in normal
	// incoming request
	imageUploaderServiceIntent.putExtra("adapterViewPositionforImageUploading",
		imageUploaderServiceIntentVO.getAdapterViewPositionforImageUploading());

	imageUploaderServiceIntent.putExtra("selectedUserName", imageUploaderServiceIntentVO.getSelectedUserName());

	imageUploaderServiceIntent.putExtra("timestampImageId", imageUploaderServiceIntentVO.getTimestampImageId());

	imageUploaderServiceIntent.putExtra("basicAuthStringBase64", imageUploaderServiceIntentVO.getBase64StringCredentialsParam());

	Log.d(TAG, "createImageUploaderServiceIntent() >>");

	return imageUploaderServiceIntent;
    }

    private void startImageDownloaderService(Intent imageDownloaderServiceIntent) {
	Log.d(TAG, "startImageDownloaderService() <<");

	startService(imageDownloaderServiceIntent);

	Log.d(TAG, "startImageDownloaderService() >>");
    }

    /**
     * Same builder value object as uploads, but only the position, both user names, the image id
     * and the credentials are copied.
     */
    private Intent createImageDownloaderServiceIntent(ImageUploaderServiceIntentVO imageUploaderServiceIntentVO) {
	Log.d(TAG, "createImageDownloaderServiceIntent() <<");

	Intent imageDownloaderServiceIntent = new Intent(imageUploaderServiceIntentVO.getContext(), ImageDownloaderService.class);

	// adapter position of the loading view
	imageDownloaderServiceIntent.putExtra("adapterViewPositionforImageUploading",
		imageUploaderServiceIntentVO.getAdapterViewPositionforImageUploading());

	imageDownloaderServiceIntent.putExtra("selectedUserName", imageUploaderServiceIntentVO.getSelectedUserName());

	imageDownloaderServiceIntent.putExtra("chatUserProfileName", imageUploaderServiceIntentVO.getChatUserProfileName());

	imageDownloaderServiceIntent.putExtra("timestampImageId", imageUploaderServiceIntentVO.getTimestampImageId());

	imageDownloaderServiceIntent.putExtra("basicAuthStringBase64", imageUploaderServiceIntentVO.getBase64StringCredentialsParam());

	Log.d(TAG, "createImageDownloaderServiceIntent() >>");

	return imageDownloaderServiceIntent;
    }

    /**
     * Full rebuild: clear, reload this conversation from SQLite, then select the last row. Loading
     * positions are kept by the adapter itself rather than in the rows.
     */
    private void refreshZeroChatArrayAdapter() {
	Log.d(TAG, "refreshZeroChatArrayAdapter() <<");

	zeroChatArrayAdapter.clear();
	populateZeroChatArrayAdapter(zeroChatArrayAdapter, selectedUserName);
	listView.setSelection(zeroChatArrayAdapter.getCount() - 1);

	Log.d(TAG, "refreshZeroChatArrayAdapter() >>");
    }

    /**
     * The adapter is filled once to learn the matching row position, the progress marker is
     * registered under it, and then the list is rebuilt again so the marker is drawn. A null
     * position is passed to addLoadingViewPosition unchanged when no row matches.
     */
    private String refreshZeroChatArrayAdapterAddProgressbar(String timeStampImageId) {
	Log.d(TAG, "refreshZeroChatArrayAdapterAddProgressbar() <<");

	zeroChatArrayAdapter.clear();

	String progressBarPosition = populateZeroChatArrayAdapterAndGetProgressBarPosition(zeroChatArrayAdapter, selectedUserName,
		timeStampImageId);
	zeroChatArrayAdapter.addLoadingViewPosition(progressBarPosition);

	refreshZeroChatArrayAdapter();
	listView.setSelection(zeroChatArrayAdapter.getCount() - 1);

	Log.d(TAG, "refreshZeroChatArrayAdapterAddProgressbar() >>");

	return progressBarPosition;
    }

    @Override
    protected void onResume() {
	Log.d(TAG, "onResume() <<");

	// Marks the chat as in the foreground and clears the last visible activity name. commit writes
	// synchronously before the lifecycle call continues.
	sharedPreferences.edit().putBoolean("isMainActivityVisible", true).putString("lastVisibleActivity", null).commit();

	super.onResume();

	Log.d(TAG, "onResume() >>");
    }

    @Override
    protected void onPause() {
	Log.d(TAG, "onPause() <<");

	/* doing the reverse of onResume */
	sharedPreferences.edit().putBoolean("isMainActivityVisible", false).putString("lastVisibleActivity", getCurrentActivityName())
		.commit();

	super.onPause();

	Log.d(TAG, "onPause() >>");
    }

    @Override
    protected void onStart() {
	Log.d(TAG, "onStart() <<");

	super.onStart();

	Log.d(TAG, "onStart() >>");
    }

    @Override
    protected void onDestroy() {
	Log.d(TAG, "onDestroy() <<");

	super.onDestroy();

	Log.d(TAG, "onDestroy() >>");
    }

    @Override
    protected void onRestart() {
	Log.d(TAG, "onRestart() <<");

	super.onRestart();

	Log.d(TAG, "onRestart() >>");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	Log.d(TAG, "onCreateOptionsMenu() <<");

	// Inflate the menu; this adds items to the action bar if it is present.
	getMenuInflater().inflate(R.menu.chat_menu, menu);

	Log.d(TAG, "onCreateOptionsMenu() >>");

	return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
	Log.d(TAG, "onPrepareOptionsMenu() <<");

	super.onPrepareOptionsMenu(menu);

	Log.d(TAG, "onPrepareOptionsMenu() >>");

	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	Log.d(TAG, "onOptionsItemSelected() <<");

	int id = item.getItemId();

	// The settings item is consumed with no action.
	if (id == R.id.action_settings) {
	    return true;
	}
	/* open the camera */
	else if (id == R.id.menu_cam) {
	    Intent camActivityIntent = new Intent(context, CamActivity.class);
	    // NEW_TASK together with CLEAR_TOP brings up the camera activity, clearing activities
	    // above an existing instance. The call then falls through to the superclass handler.
	    camActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(camActivityIntent);

	}

	Log.d(TAG, "onOptionsItemSelected() >>");

	return super.onOptionsItemSelected(item);
    }

    /* class for REST send message */
    private class RESTSendMessageToName extends AsyncTask<String, String, String> {
	@Override
	protected String doInBackground(String... params) {
	    Log.d(TAG, "RESTSendMessageToName.doInBackground() <<");

	    String nameParam = params[0];
	    String messageParam = params[1];
	    String fromParam = params[2];

	    HttpURLConnection urlConnection = null;
	    String notSentReason = "";

	    // The message is saved as sent ("true") with a fresh timestamp before the request, so it
	    // stays in the conversation even when sending fails.
	    SQLiteHelperUtil.insertMessage(context, "true", nameParam, messageParam, DateTimeUtil.getDateTime());

	    try {
		String urlParameters = AuthUtil.getUrlEncodedParametersToSendMessage(fromParam, nameParam, messageParam);

		// Send post request
		URL url = new URL("https://springrest.example/spring-main/gmcchat/sendmessagetoname");
		urlConnection = (HttpURLConnection) url.openConnection();
		urlConnection.setRequestMethod("POST");
		// The stored "basicAuthStringBase64" preference is sent as the Authorization header value
		// as it is, defaulting to "".
		urlConnection.setRequestProperty("Authorization", sharedPreferences.getString("basicAuthStringBase64", ""));

		urlConnection.setDoOutput(true);
		OutputStream outputPost = urlConnection.getOutputStream();
		OutputStreamWriter writer = new OutputStreamWriter(outputPost);
		writer.write(urlParameters);
		writer.flush();
		// The body must be fully written and the writer closed before getResponseCode, which
		// completes the request.
		writer.close();

		int responseCode = urlConnection.getResponseCode();
		// Any status of 400 or above is a failure: a 404 response, for example, sets the reason to
		// "HTTP 404" after the error body is logged.
		boolean hasServerError = responseCode >= 400;

		if (hasServerError) {
		    InputStream errorStream = urlConnection.getErrorStream();

		    BufferedInputStream bufferedInputStream = new BufferedInputStream(errorStream);

		    String errorResponse = StreamUtil.readStream(bufferedInputStream);

		    Log.d(TAG, "RESTSendMessageToName.doInBackground() urlConnection.getResponseCode(): "
			    + urlConnection.getResponseCode());
		    Log.d(TAG, "RESTSendMessageToName.doInBackground() urlConnection.getResponseMessage(): "
			    + urlConnection.getResponseMessage());

		    Log.d(TAG, "RESTSendMessageToName.doInBackground() errorResponse: " + errorResponse);
		    notSentReason = "HTTP " + responseCode;
		}
	    } catch (MalformedURLException e) {
		e.printStackTrace();
	    } catch (IOException e) {
		e.printStackTrace();
		// Network failures return the exception text, so the caller sees a non-empty reason.
		notSentReason = e.toString();
	    } finally {
		if (urlConnection != null) {
		    // The connection is released on every path, including after exceptions.
		    urlConnection.disconnect();
		}
	    }

	    Log.d(TAG, "RESTSendMessageToName.doInBackground() >>");

	    return notSentReason;
	}

	@Override
	protected void onPostExecute(String result) {
	    Log.d(TAG, "RESTPost.onPostExecute() <<");

	    Log.d(TAG, "RESTPost.onPostExecute() result: " + result);

	    // Runs on the main thread; any non-empty reason shows the "message not sent" toast, while
	    // an empty string shows nothing.
	    if (!result.isEmpty()) {
		Toast.makeText(context, R.string.message_not_sent, Toast.LENGTH_LONG).show();
	    }

	    Log.d(TAG, "RESTPost.onPostExecute() >>");
	}
    }

}
