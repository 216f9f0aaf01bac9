package com.ixvezo.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvezo.gamechat.R;
import com.ixvezo.util.AuthUtil;
import com.ixvezo.util.ImageUtil;
import com.ixvezo.util.SQLiteHelperUtil;
import com.ixvezo.util.StreamUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Lists the contacts stored in SQLite, finds new ones on the chat server and opens the chat
 * with a tapped one.
 */
public class ChatBrowserActivity extends Activity {

	private static final String TAG = "ChatBrowserActivity";

	private Context context = this;

	private SharedPreferences sharedPreferences;

	private ContactArrayAdapter contactArrayAdapter;

	private View searchView;

	private EditText searchText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate() <<");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_browser);
		sharedPreferences = getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);

		searchView = findViewById(R.id.chat_browser_search);
		searchText = (EditText) findViewById(R.id.chat_browser_search_text);
		ListView listView = (ListView) findViewById(R.id.chat_browser_list);
		contactArrayAdapter = new ContactArrayAdapter(context);
		listView.setAdapter(contactArrayAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String[] contact = contactArrayAdapter.getItem(position);
				openChat(contact[1], contact[0], null);
			}
		});

		findViewById(R.id.chat_browser_search_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String nameOrEmail = searchText.getText().toString().trim();
				if (nameOrEmail.length() > 0) {
					new RESTFindUserByEmailOrName().execute(nameOrEmail);
				}
			}
		});

		/* opened from a notification: go on to that chat */
		Intent intent = getIntent();
		String selectedUserName = intent.getStringExtra("selectedUserName");
		if (selectedUserName != null) {
			openChat(selectedUserName, intent.getStringExtra("selectedUserImage"), intent);
		}
		Log.d(TAG, "onCreate() >>");
	}

	private void openChat(String selectedUserName, String selectedUserImage, Intent notificationIntent) {
		Log.d(TAG, "openChat() <<");
		sharedPreferences.edit().putString("selectedUserName", selectedUserName).commit();

		Intent mainActivityIntent = new Intent(context, MainActivity.class);
		mainActivityIntent.putExtra("selectedUserName", selectedUserName);
		mainActivityIntent.putExtra("selectedUserImage", ImageUtil.imageStringToBitmapImage(selectedUserImage));
		if (notificationIntent != null) {
			mainActivityIntent.putExtra("incomingMessage", notificationIntent.getStringExtra("incomingMessage"));
			mainActivityIntent.putExtra("miniThumbString", notificationIntent.getStringExtra("miniThumbString"));
		}
		startActivity(mainActivityIntent);
		Log.d(TAG, "openChat() >>");
	}

	private void populateContacts() {
		Log.d(TAG, "populateContacts() <<");
		contactArrayAdapter.clear();
		Cursor cursor = SQLiteHelperUtil.getUserInfos(context);
		try {
			while (cursor.moveToNext()) {
				contactArrayAdapter.add(new String[] { cursor.getString(0), cursor.getString(1), cursor.getString(3) });
			}
		} finally {
			cursor.close();
		}
		Log.d(TAG, "populateContacts() >>");
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume() <<");
		super.onResume();
		sharedPreferences.edit().putBoolean("isChatBrowserActivityVisible", true)
				.putBoolean("isApplicationExited", false).commit();
		populateContacts();
		Log.d(TAG, "onResume() >>");
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause() <<");
		searchView.setVisibility(View.GONE);
		sharedPreferences.edit().putBoolean("isChatBrowserActivityVisible", false)
				.putBoolean("isChatBrowserActivityWithSearchVisible", false).commit();
		super.onPause();
		Log.d(TAG, "onPause() >>");
	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed() <<");
		/* leaving the app from here */
		sharedPreferences.edit().putBoolean("isApplicationExited", true).commit();
		super.onBackPressed();
		Log.d(TAG, "onBackPressed() >>");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.chat_browser_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_search) {
			boolean isSearchVisible = searchView.getVisibility() != View.VISIBLE;
			searchView.setVisibility(isSearchVisible ? View.VISIBLE : View.GONE);
			sharedPreferences.edit().putBoolean("isChatBrowserActivityWithSearchVisible", isSearchVisible).commit();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/* a contact row: image string, name and unread count */
	private static class ContactArrayAdapter extends ArrayAdapter<String[]> {

		ContactArrayAdapter(Context context) {
			super(context, R.layout.chat_browser_row);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_browser_row, parent, false);
			}
			String[] contact = getItem(position);
			((ImageView) convertView.findViewById(R.id.chat_browser_row_image))
					.setImageBitmap(ImageUtil.imageStringToBitmapImage(contact[0]));
			((TextView) convertView.findViewById(R.id.chat_browser_row_name)).setText(contact[1]);
			((TextView) convertView.findViewById(R.id.chat_browser_row_unread))
					.setText("0".equals(contact[2]) ? "" : contact[2]);
			return convertView;
		}
	}

	/* class for REST find user by e-mail or name */
	private class RESTFindUserByEmailOrName extends AsyncTask<String, String, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			Log.d(TAG, "RESTFindUserByEmailOrName.doInBackground() <<");
			int found = 0;
			HttpURLConnection urlConnection = null;
			try {
				URL url = new URL("https://springrest.example/spring-main/gmcchat/finduserbyemailorname"
						+ AuthUtil.getUrlEncodedParametersToFindUserByEmailOrName(params[0]));
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setRequestProperty("Authorization", sharedPreferences.getString("basicAuthStringBase64", ""));
				if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					JSONArray users = new JSONArray(StreamUtil.readStream(new BufferedInputStream(urlConnection.getInputStream())));
					for (found = 0; found < users.length(); found++) {
						JSONObject user = users.getJSONObject(found);
						SQLiteHelperUtil.insertUserInfo(context, user.optString("imageString"), user.getString("name"),
								user.optInt("isOnline"));
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			Log.d(TAG, "RESTFindUserByEmailOrName.doInBackground() >>");
			return found;
		}

		@Override
		protected void onPostExecute(Integer found) {
			if (found > 0) {
				populateContacts();
			}
		}
	}
}
