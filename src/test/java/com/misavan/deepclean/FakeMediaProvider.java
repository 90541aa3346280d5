/*
 * Backs the "media" content authority with one in-memory SQLite table, so the app's MediaStore
 * queries, inserts, updates and deletes run against rows the tests control. Each uri's first two
 * path segments pick out its volume and kind, and every operation is limited to the matching rows.
 * The static add and count helpers go through the ContentResolver, so they use the same paths as
 * the app. Every cursor query returns is kept in cursors, which lets a test check afterwards that
 * each one was closed.
 */
package com.misavan.deepclean;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The "media" provider for the tests: one SQLite table of MediaStore rows, each filed under the
 * volume (external/internal) and kind (images, audio, video, downloads) its uri names.
 */
public class FakeMediaProvider extends ContentProvider {
    /** Every cursor handed out, so a test can see that the reader closed it. */
    static final List<Cursor> cursors = new CopyOnWriteArrayList<>();
    /**
     * Created in onCreate. SQLiteDatabase.create(null) opens an in-memory database, so rows don't
     * outlive the provider.
     */
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, volume TEXT, kind TEXT, "
                + MediaStore.MediaColumns.DATA + " TEXT, " + MediaStore.MediaColumns.DISPLAY_NAME + " TEXT, "
                + MediaStore.MediaColumns.TITLE + " TEXT, " + MediaStore.MediaColumns.SIZE + " INTEGER, "
                + MediaStore.MediaColumns.DATE_TAKEN + " INTEGER, " + MediaStore.MediaColumns.DATE_MODIFIED + " INTEGER, "
                + MediaStore.MediaColumns.BUCKET_DISPLAY_NAME + " TEXT, " + MediaStore.MediaColumns.WIDTH + " INTEGER, "
                + MediaStore.MediaColumns.HEIGHT + " INTEGER, " + MediaStore.MediaColumns.MIME_TYPE + " TEXT)");
        return true;
    }

    /** Rows of the uri's volume and kind, e.g. content://media/external/images/media. */
    private String where(Uri uri, String selection) {
        String own = "volume = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(0))
                + " AND kind = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
        // The caller's selection is put in parentheses, so an OR inside it can't reach rows of
        // another volume or kind.
        return selection == null ? own : own + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db.query("media", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        // Recorded before it is returned, including cursors opened by count.
        cursors.add(cursor);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values.put("volume", uri.getPathSegments().get(0));
        values.put("kind", uri.getPathSegments().get(1));
        // Appends the new row id to the uri. db.insert returns -1 on failure, so that would appear
        // as the id.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("media", null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("media", where(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("media", values, where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any uri.
        return null;
    }

    /** Adds the row MediaStore would hold for an existing file. */
    static void add(Context context, Uri uri, File file, String bucket, long dateTaken) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_TAKEN, dateTaken);
        // DATE_MODIFIED is stored in seconds, unlike DATE_TAKEN in milliseconds.
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, dateTaken / 1000);
        values.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, bucket);
        // Every row gets the same width, height and generic MIME type.
        values.put(MediaStore.MediaColumns.WIDTH, 100);
        values.put(MediaStore.MediaColumns.HEIGHT, 100);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "application/octet-stream");
        context.getContentResolver().insert(uri, values);
    }

    /** How many rows of the uri's kind name this file. */
    static int count(Context context, Uri uri, File file) {
        try (Cursor cursor = context.getContentResolver().query(uri, null,
                MediaStore.MediaColumns.DATA + " = ?", new String[]{file.getAbsolutePath()}, null)) {
            // try-with-resources closes the cursor after counting; a null selection argument can't
            // occur, as the file's path is always given.
            return cursor.getCount();
        }
    }
}
