/*
 * Static entry points for the app's local database. Every method gets the shared SQLiteHelper from
 * SQLiteHelper.getInstance(context) and forwards its arguments, passing that same helper back in
 * as the first argument. Write methods return nothing. Query methods hand back an open Cursor,
 * which the caller then owns and must close. Only insertUserInfo and getUnreadMessagesNumber add
 * logic of their own: a replace-by-name write and a read of one column. Each method logs a "<<"
 * line on entry and a ">>" line on exit.
 */
package com.ixvezo.util;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.ixvezo.data.SQLiteHelper;

public class SQLiteHelperUtil {

    /**
     * Log tag shared by every entry and exit line written in this class.
     */
    public static final String TAG = "SQLiteHelperUtil";

    /**
     * isMine is a String here, not a boolean, and is forwarded unchanged along with the other
     * fields.
     */
    public static void insertMessage(Context context, String isMine,
                              String user, String message, String timestamp) {

        Log.d(TAG, "insertMessage() <<");
        SQLiteHelper sqlHelper = SQLiteHelper.getInstance(context);
        sqlHelper.insertMessage(sqlHelper, isMine, user, message, timestamp);
        Log.d(TAG, "insertMessage() >>");
    }

    /**
     * Same path as insertMessage plus an image URI; its log lines reuse the insertMessage() label,
     * so the two writes look alike in the log.
     */
    public static void insertImageMessage(Context context, String isMine,
                                       String user, String message, String timestamp, String imageUri) {

        Log.d(TAG, "insertMessage() <<");
        SQLiteHelper sqlHelper = SQLiteHelper.getInstance(context);
        sqlHelper.insertImageMessage(sqlHelper, isMine, user, message, timestamp, imageUri);
        Log.d(TAG, "insertMessage() >>");
    }

    /**
     * Replaces the entry for user: if the lookup by name returns one or more rows,
     * deleteUserInfoByName is called before the new row is inserted, so repeated calls for one
     * name do not pile up entries.
     */
    public static void insertUserInfo(Context context, String imageString, String user, int isOnline) {

        Log.d(TAG, "insertUserInfo() <<");
        SQLiteHelper sqlHelper = SQLiteHelper.getInstance(context);
        Cursor result = sqlHelper.getUserInfoByName(sqlHelper, user);

        if (result.getCount() > 0) {
            sqlHelper.deleteUserInfoByName(sqlHelper, user);
        }

        sqlHelper.insertUserInfo(sqlHelper, imageString, user, isOnline);
        // The lookup cursor stays open across the delete and the insert and is closed only after
        // both have run.
        result.close();
        Log.d(TAG, "insertUserInfo() >>");

    }

    public static void updateUserInfoUnreadMessages(Context context, String user, int unreadMessages) {

        Log.d(TAG, "updateUserInfoUnreadMessages() <<");
        SQLiteHelper sqlHelper = SQLiteHelper.getInstance(context);
        sqlHelper.updateUserInfoUnreadMessages(sqlHelper, user, unreadMessages);
        Log.d(TAG, "updateUserInfoUnreadMessages() >>");

    }

    /**
     * The user, ismine and timestamp are passed with the new imageUri so the helper can pick out
     * which message to change.
     */
    public static void updateMessagesImageUri(final Context            context,
                                   final String             user,
                                   final String             ismine,
                                   final String             timestamp,
                                   final String             imageUri) {

        Log.d(TAG, "updateMessagesImageUri() <<");
        SQLiteHelper sqlHelper = SQLiteHelper.getInstance(context);
        sqlHelper.updateMessagesImageUri(sqlHelper,
                                         user,
                                         ismine,
                                         timestamp,
                                         imageUri);
        Log.d(TAG, "updateMessagesImageUri() >>");

    }

    /**
     * Returns the int at column index 3 of the user's info row, or 0 when no row matches. If
     * several rows match, the loop leaves the value from the last one. An exception while reading
     * is printed, and the value read so far is returned; the finally block closes the cursor in
     * every case.
     */
    public static int getUnreadMessagesNumber(Context context, String user) {

        Log.d(TAG, "getUnreadMessagesNumber() <<");
        int unreadMessagesNumber = 0;
        SQLiteHelper sqlHelper = SQLiteHelper.getInstance(context);
        Cursor result = sqlHelper.getUserInfoByName(sqlHelper, user);

        try {
            while (result.moveToNext()) {
                // Index 3 depends on the column order of the getUserInfoByName query, so changing
                // that query's columns shifts what is read here.
                unreadMessagesNumber = result.getInt(3);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            result.close();
        }

        Log.d(TAG, "getUnreadMessagesNumber() >>");
        return unreadMessagesNumber;
    }

    /**
     * The exit log is written before the query runs, and the returned cursor must be closed by the
     * caller.
     */
    public static Cursor getUserInfoByName(Context context, String user) {

        Log.d(TAG, "getUserInfoByName() <<");
        SQLiteHelper sqlHelper = SQLiteHelper.getInstance(context);
        Log.d(TAG, "getUserInfoByName() >>");
        return sqlHelper.getUserInfoByName(sqlHelper, user);
    }

    /**
     * Returns the open cursor of messages for user; closing it is the caller's job.
     */
    public static Cursor getMessages(Context context, String user) {

        Log.d(TAG, "getMessages() <<");
        SQLiteHelper sqlHelper = SQLiteHelper.getInstance(context);
        Log.d(TAG, "getMessages() >>");
        return sqlHelper.getMessages(sqlHelper, user);
    }

    /**
     * Cursor over all user info rows; the caller closes it when done.
     */
    public static Cursor getUserInfos(Context context) {

        Log.d(TAG, "getUserInfos() <<");
        SQLiteHelper sqlHelper = SQLiteHelper.getInstance(context);
        Log.d(TAG, "getUserInfos() >>");
        return sqlHelper.getUserInfos(sqlHelper);
    }

    /**
     * Looks up stored credentials by email and returns the open cursor to the caller.
     */
    public static Cursor getUserPwdByEmail(Context context, String email) {

        Log.d(TAG, "getUserPwdByEmail() <<");
        SQLiteHelper sqlHelper = SQLiteHelper.getInstance(context);
        Log.d(TAG, "getUserPwdByEmail() >>");
        return sqlHelper.getUserPwdByEmail(sqlHelper, email);
    }

    /**
     * Forwards the email and password pair to the helper exactly as given.
     */
    public static void insertUserCredentials(Context context, String email, String pwd) {

        Log.d(TAG, "insertUserCredentials() <<");
        SQLiteHelper sqlHelper = SQLiteHelper.getInstance(context);
        sqlHelper.insertUserCredentials(sqlHelper, email, pwd);
        Log.d(TAG, "insertUserCredentials() >>");
    }
}
