/*
 * Creates and accesses the local SQLite database "chats". Its three tables hold chat messages per
 * partner, stored email and password pairs, and per-user info with an online flag and an unread
 * count. One shared instance comes from getInstance, built on the application context. Each data
 * method opens the database through the helper passed in, not through this, and returns raw
 * Cursors that the caller must close. A failed insert is only logged. The schema is version 1, and
 * an upgrade drops all three tables and recreates them, so every stored row is lost.
 */
package com.ixvezo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLiteHelper extends SQLiteOpenHelper {

	public static final String TAG = "SQLiteHelper";

	/**
	 * Created lazily by getInstance and then reused for every later call.
	 */
	private static SQLiteHelper sqliteHelperInstance = null;

	public static SQLiteHelper getInstance(Context ctx) {
		Log.d(TAG, "getInstance() <<");
		if (sqliteHelperInstance == null) {
			// Built on the application context so the shared instance never keeps an Activity
			// alive.
			sqliteHelperInstance = new SQLiteHelper(
					ctx.getApplicationContext());
		}

		Log.d(TAG, "getInstance() >>");
		return sqliteHelperInstance;
	}

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which drops and recreates every table.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_NAME = "chats";

	private static final String TABLE_NAME_MESSAGES = "messages";
	/**
	 * One row per message; ismine and timestamp are stored as text exactly as callers pass them,
	 * and imageuri holds the image reference for image messages.
	 */
	private static final String CREATE_TABLE_MESSAGES = "CREATE TABLE "
			+ TABLE_NAME_MESSAGES + " ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "ismine TEXT, " + "user TEXT, " + "message TEXT, "
			+ "timestamp TEXT, " + "imageuri TXT" + ");";
	private static final String TABLE_FIELD_IS_MINE = "ismine";
	private static final String TABLE_FIELD_USER = "user";
	private static final String TABLE_FIELD_IMAGE_URI = "imageuri";
	private static final String TABLE_FIELD_ATTACHMENT_URI = "attachmenturi";
	private static final String TABLE_FIELD_MESSAGE = "message";
	private static final String TABLE_FIELD_TIMESTAMP = "timestamp";
	private static final String DROP_TABLE_MESSAGES = "DROP TABLE IF EXISTS "
			+ TABLE_NAME_MESSAGES;

	private static final String TABLE_NAME_USER_CREDENTIALS = "usercredentials";
	/**
	 * Email and password pairs; email has no unique constraint, so the same email can be stored
	 * more than once.
	 */
	private static final String CREATE_TABLE_NAME_USER_CREDENTIALS = "CREATE TABLE "
			+ TABLE_NAME_USER_CREDENTIALS
			+ " ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "email TEXT, " + "pwd TEXT" + ");";
	private static final String TABLE_USER_CREDENTIALS_FIELD_EMAIL = "email";
	private static final String TABLE_USER_CREDENTIALS_FIELD_PWD = "pwd";
	private static final String DROP_TABLE_NAME_USER_CREDENTIALS = "DROP TABLE IF EXISTS "
			+ TABLE_NAME_USER_CREDENTIALS;

	private static final String TABLE_NAME_USER_INFO = "userinfo";
	/**
	 * One row per known user; isonline and unreadMessages default to 0 when an insert omits them.
	 */
	private static final String CREATE_TABLE_USER_INFO = "CREATE TABLE "
			+ TABLE_NAME_USER_INFO
			+ " ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "imagestring TEXT, "
			+ "user TEXT, "
			+ "isonline INTEGER DEFAULT 0, "
			+ "unreadMessages INTEGER DEFAULT 0"
			+ ");";
	private static final String TABLE_USER_INFO_FIELD_IMAGESTRING = "imagestring";
	private static final String TABLE_USER_INFO_FIELD_USER = "user";
	private static final String TABLE_USER_INFO_FIELD_ISONLINE = "isonline";
	private static final String TABLE_USER_INFO_FIELD_UNREADMESSAGES = "unreadMessages";
	private static final String DROP_TABLE_USER_INFO = "DROP TABLE IF EXISTS "
			+ TABLE_NAME_USER_INFO;

	private SQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		Log.d(TAG, "SQLiteHelper() <<");
		Log.d(TAG, "Database created.");
		Log.d(TAG, "SQLiteHelper() >>");
	}

	/**
	 * Same as the main constructor, but with the schema version supplied by the caller.
	 */
	private SQLiteHelper(Context context, int version) {
		super(context, DATABASE_NAME, null, version);
		Log.d(TAG, "SQLiteHelper() <<");
		Log.d(TAG, "Database created.");
		Log.d(TAG, "SQLiteHelper() >>");
	}

	/**
	 * Runs only when the database file does not yet exist; every table gets an index on the column
	 * the lookups below filter on: email for credentials and user for messages and userinfo.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "onCreate() <<");
		db.execSQL(CREATE_TABLE_NAME_USER_CREDENTIALS);
		db.execSQL("CREATE INDEX emailIndexUserCredentials ON "
				+ TABLE_NAME_USER_CREDENTIALS + " ("
				+ TABLE_USER_CREDENTIALS_FIELD_EMAIL + ");");
		db.execSQL(CREATE_TABLE_MESSAGES);
		db.execSQL("CREATE INDEX userIndexMessages ON " + TABLE_NAME_MESSAGES
				+ " (" + TABLE_FIELD_USER + ");");
		db.execSQL(CREATE_TABLE_USER_INFO);
		db.execSQL("CREATE INDEX userIndexUserInfo ON " + TABLE_NAME_USER_INFO
				+ " (" + TABLE_USER_INFO_FIELD_USER + ");");
		Log.d(TAG, "Tables created.");
		Log.d(TAG, "onCreate() >>");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "onUpgrade() <<");
		db.execSQL(DROP_TABLE_NAME_USER_CREDENTIALS);
		db.execSQL(DROP_TABLE_MESSAGES);
		db.execSQL(DROP_TABLE_USER_INFO);
		// Recreates all tables empty after the drops above; no rows are carried across versions.
		onCreate(db);
		Log.d(TAG, "onUpgrade() >>");
	}

	/**
	 * Adds a row without checking for an existing email; SQLiteDatabase.insert returns -1 on
	 * failure, which is logged and not reported to the caller.
	 */
	public void insertUserCredentials(SQLiteHelper chatHelper, String email,
			String password) {
		Log.d(TAG, "insertUserCredentials() <<");
		SQLiteDatabase db = chatHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(TABLE_USER_CREDENTIALS_FIELD_EMAIL, email);
		contentValues.put(TABLE_USER_CREDENTIALS_FIELD_PWD, password);
		if (db.insert(TABLE_NAME_USER_CREDENTIALS, null, contentValues) == -1) {
			Log.d(TAG, "Failed to insert user infor for email: " + email
					+ " into the table: " + TABLE_NAME_USER_CREDENTIALS
					+ " of the  " + DATABASE_NAME + " database. ");
		}
		Log.d(TAG, "insertUserCredentials() >>");
	}

	/**
	 * The unread count always starts at 0; user is not unique, so calling this twice for one name
	 * creates two rows.
	 */
	public void insertUserInfo(SQLiteHelper chatHelper, String imagestring,
			String user, int isOnline) {
		Log.d(TAG, "insertUserInfo() <<");
		SQLiteDatabase db = chatHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(TABLE_USER_INFO_FIELD_IMAGESTRING, imagestring);
		contentValues.put(TABLE_USER_INFO_FIELD_USER, user);
		contentValues.put(TABLE_USER_INFO_FIELD_ISONLINE, isOnline);
		contentValues.put(TABLE_USER_INFO_FIELD_UNREADMESSAGES, 0);
		if (db.insert(TABLE_NAME_USER_INFO, null, contentValues) == -1) {
			Log.d(TAG, "Failed to insert user infor for user: " + user
					+ " into the table: " + TABLE_NAME_USER_INFO + " of the  "
					+ DATABASE_NAME + " database. ");
		}
		Log.d(TAG, "insertUserInfo() >>");
	}

	public void insertMessage(SQLiteHelper chatHelper, String isMine,
			String user, String message, String timestamp) {
		Log.d(TAG, "insertMessage() <<");
		SQLiteDatabase db = chatHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(TABLE_FIELD_IS_MINE, isMine);
		contentValues.put(TABLE_FIELD_USER, user);
		contentValues.put(TABLE_FIELD_MESSAGE, message);
		contentValues.put(TABLE_FIELD_TIMESTAMP, timestamp);
		// Stored as an empty string rather than NULL, so an equality match in
		// updateMessagesImageUri can still select text messages.
		contentValues.put(TABLE_FIELD_IMAGE_URI, "");
		if (db.insert(TABLE_NAME_MESSAGES, null, contentValues) == -1) {
			Log.d(TAG,
					"Failed to insert message: " + message + " into the table: "
							+ TABLE_NAME_MESSAGES + " of the  " + DATABASE_NAME
							+ " database. ");
		}
		Log.d(TAG, "insertMessage() >>");
	}

	/**
	 * Same as insertMessage, but records the given imageUri on the row.
	 */
	public void insertImageMessage(SQLiteHelper chatHelper, String ismine,
			String user, String message, String timestamp, String imageUri) {
		Log.d(TAG, "insertImageMessage() <<");
		SQLiteDatabase db = chatHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(TABLE_FIELD_IS_MINE, ismine);
		contentValues.put(TABLE_FIELD_USER, user);
		contentValues.put(TABLE_FIELD_MESSAGE, message);
		contentValues.put(TABLE_FIELD_TIMESTAMP, timestamp);
		contentValues.put(TABLE_FIELD_IMAGE_URI, imageUri);
		if (db.insert(TABLE_NAME_MESSAGES, null, contentValues) == -1) {
			Log.d(TAG,
					"Failed to insert message: " + message + " into the table: "
							+ TABLE_NAME_MESSAGES + " of the  " + DATABASE_NAME
							+ " database. ");
		}
		Log.d(TAG, "insertImageMessage() >>");
	}

	/**
	 * Returns every userinfo row with no ordering; the caller owns and must close the cursor.
	 */
	public Cursor getUserInfos(SQLiteHelper chatHelper) {
		Log.d(TAG, "getUserInfos() <<");
		SQLiteDatabase db = chatHelper.getReadableDatabase();
		final String SELECT_FIELDS[] = new String[] {
				TABLE_USER_INFO_FIELD_IMAGESTRING, TABLE_USER_INFO_FIELD_USER,
				TABLE_USER_INFO_FIELD_ISONLINE,
				TABLE_USER_INFO_FIELD_UNREADMESSAGES };
		Cursor cursor = db.query(TABLE_NAME_USER_INFO, SELECT_FIELDS, null,
				null, null, null, null);
		Log.d(TAG, "getUserInfos() >>");
		return cursor;
	}

	/**
	 * Sets the unread count on every row whose user equals the argument; String.valueOf turns a
	 * null user into the text "null", which matches only a user stored under that name.
	 */
	public void updateUserInfoUnreadMessages(SQLiteHelper chatHelper,
			String user, int unreadMessages) {
		Log.d(TAG, "updateUserInfoUnreadMessages() <<");
		SQLiteDatabase db = chatHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(TABLE_USER_INFO_FIELD_UNREADMESSAGES,
				unreadMessages);
		String conditionString = TABLE_USER_INFO_FIELD_USER + "=?";
		String[] conditionArgs = new String[] { String.valueOf(user) };
		if (db.update(TABLE_NAME_USER_INFO, contentValues, conditionString,
				conditionArgs) == -1) {
			Log.d(TAG, "Failed to update user infor for user: " + user
					+ " into the table: " + TABLE_NAME_USER_INFO + " of the  "
					+ DATABASE_NAME + " database. ");
		}
		Log.d(TAG, "updateUserInfoUnreadMessages() >>");
	}

	/**
	 * Replaces imageuri with value on every message row whose user, ismine and current imageuri
	 * all equal the arguments. For example, arguments ("bob", "x", "a", "b") change imageuri from
	 * "a" to "b" on all of bob's rows whose ismine is "x".
	 */
	public void updateMessagesImageUri(SQLiteHelper chatHelper, String user,
			String ismine, String imageuri, String value) {
		Log.d(TAG, "updateUserInfoUnreadMessages() <<");
		SQLiteDatabase db = chatHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(TABLE_FIELD_IMAGE_URI, value);
		String conditionString = TABLE_FIELD_USER + "=?"
				+ " and " + TABLE_FIELD_IS_MINE + "=?"
				+ " and " + TABLE_FIELD_IMAGE_URI + "=?";
		String[] conditionArgs = new String[] { String.valueOf(user),
				String.valueOf(ismine), String.valueOf(imageuri) };
		if (db.update(TABLE_NAME_MESSAGES, contentValues, conditionString, conditionArgs) == -1) {
			Log.d(TAG, "Failed to update messages table for user: " + user
					+ " and timestamp: " + imageuri + " in the table: "
					+ TABLE_NAME_MESSAGES + " of the  " + DATABASE_NAME
					+ " database. ");
		}
		Log.d(TAG, "updateUserInfoUnreadMessages() >>");
	}

	/**
	 * Returns matching email and pwd columns; because emails are not unique, the cursor may hold
	 * several rows.
	 */
	public Cursor getUserPwdByEmail(SQLiteHelper chatHelper, String email) {
		Log.d(TAG, "getUserPwdByEmail() <<");
		SQLiteDatabase db = chatHelper.getReadableDatabase();
		String selectFields[] = new String[] {
				TABLE_USER_CREDENTIALS_FIELD_EMAIL,
				TABLE_USER_CREDENTIALS_FIELD_PWD };
		String whereClause = "email=?";
		String[] whereArgs = new String[] { String.valueOf(email) };
		Cursor cursor = db.query(TABLE_NAME_USER_CREDENTIALS, selectFields,
				whereClause, whereArgs, null, null, null);
		Log.d(TAG, "getUserPwdByEmail() >>");
		return cursor;
	}

	/**
	 * Returns the userinfo columns for every row with this user name, possibly more than one.
	 */
	public Cursor getUserInfoByName(SQLiteHelper chatHelper, String user) {
		Log.d(TAG, "getUserInfoByName() <<");
		SQLiteDatabase db = chatHelper.getReadableDatabase();
		String selectFields[] = new String[] {
				TABLE_USER_INFO_FIELD_IMAGESTRING, TABLE_USER_INFO_FIELD_USER,
				TABLE_USER_INFO_FIELD_ISONLINE,
				TABLE_USER_INFO_FIELD_UNREADMESSAGES };
		String whereClause = TABLE_USER_INFO_FIELD_USER + "=?";
		String[] whereArgs = new String[] { String.valueOf(user) };
		Cursor cursor = db.query(TABLE_NAME_USER_INFO, selectFields,
				whereClause, whereArgs, null, null, null);
		Log.d(TAG, "getUserInfoByName() >>");
		return cursor;
	}

	public void deleteUserInfoByName(SQLiteHelper chatHelper, String user) {
		Log.d(TAG, "deleteUserInfoByName() <<");
		SQLiteDatabase db = chatHelper.getWritableDatabase();
		String selectCriteria = TABLE_USER_INFO_FIELD_USER + "=?";
		String[] replacementString = new String[] { String.valueOf(user) };
		db.delete(TABLE_NAME_USER_INFO, selectCriteria, replacementString);
		// Closes the shared database after the delete; later calls to getReadableDatabase or
		// getWritableDatabase open it again.
		db.close();
		Log.d(TAG, "deleteUserInfoByName() >>");
	}

	/**
	 * Returns ismine, message, timestamp and imageuri for one user; with no ORDER BY the rows come
	 * back in SQLite's own order, which is not guaranteed to follow timestamp.
	 */
	public Cursor getMessages(SQLiteHelper chatHelper, String user) {
		Log.d(TAG, "getMessages() <<");
		SQLiteDatabase db = chatHelper.getReadableDatabase();
		String selectFields[] = new String[] { TABLE_FIELD_IS_MINE,
				TABLE_FIELD_MESSAGE, TABLE_FIELD_TIMESTAMP,
				TABLE_FIELD_IMAGE_URI };
		String whereClause = "user=?";
		String[] whereArgs = new String[] { String.valueOf(user) };
		Cursor cursor = db.query(TABLE_NAME_MESSAGES, selectFields,
				whereClause, whereArgs, null, null, null);
		Log.d(TAG, "getMessages() >>");
		return cursor;
	}
}
