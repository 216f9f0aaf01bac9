package com.ixvezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import chatserver.ChatServer;

import com.ixvezo.data.SQLiteHelper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host's part in the tests: the chat-server stand-in, a media store, started services run to
 * their end, AsyncTasks run in turn, and the main looper.
 */
public final class Host {

    /** A new start of the app's process: no database open from an earlier test. */
    public static void newProcess() throws Exception {
        Field database = SQLiteHelper.class.getDeclaredField("sqliteHelperInstance");
        database.setAccessible(true);
        database.set(null, null);
    }

    /** A new process with the chat-server stand-in running. */
    public static ChatServer start() throws Exception {
        newProcess();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
        return ChatServer.start();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences preferences() {
        return context().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
    }

    /** This device's user, logged in. */
    public static void logIn(String name) {
        preferences().edit().putBoolean("authorized", true).putString("chatUserProfileName", name)
                .putString("basicAuthStringBase64", "Basic dGVzdA==").commit();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the next started IntentService on its intent, as the host would. */
    public static Intent runNextService() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        IntentService service = (IntentService) Robolectric
                .buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class), intent)
                .create().get();
        Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(service, intent);
        return intent;
    }

    /** A JPEG of the given size at the uri, as a camera would write it. */
    public static void writePhoto(Uri uri, int width, int height) throws IOException {
        try (OutputStream out = context().getContentResolver().openOutputStream(uri)) {
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
    }

    /** Another user's app posts to the chat server. */
    public static int post(String endpoint, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "https://springrest.example/spring-main/gmcchat/" + endpoint).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream())) {
            writer.write(body);
        }
        return connection.getResponseCode();
    }

    /** The device's media store, which Robolectric does not keep: each item is a file. */
    public static class MediaStoreHost extends ContentProvider {

        private final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            files.add(new File(getContext().getCacheDir(), "media-" + files.size()));
            return ContentUris.withAppendedId(uri, files.size() - 1);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        /** A scanned file (MediaStore.scanFile) gets a content: URI. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            files.add(new File(arg));
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size() - 1));
            return out;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }
}
