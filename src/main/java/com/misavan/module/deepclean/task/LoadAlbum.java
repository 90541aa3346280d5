/*
 * Loads every image in one MediaStore bucket, from both the external and internal tables, as
 * PicType entries and passes them to IScanAlbum.onFinish on the main thread. doInBackground merges
 * the two bucket queries and builds one PicType per row from the path, bucket name, bucket count,
 * modified date and size. It then sorts the list with MapComparator. The bucket name comes from
 * the constructor.
 */
package com.misavan.module.deepclean.task;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.misavan.module.deepclean.Callback.IScanAlbum;
import com.misavan.module.deepclean.Utils.MapComparator;
import com.misavan.module.deepclean.model.PicType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoadAlbum extends AsyncTask<String, Void, List<PicType>> {
    private Context context;
    IScanAlbum iScanAlbum;
    private List<PicType> albumList;
    /**
     * The bucket name to load. doInBackground overwrites it with each row's bucket name, which
     * equals the selected name, so the count queries keep using the same value.
     */
    String album;


    public LoadAlbum(Context context, String name, IScanAlbum iScanAlbum) {
        this.context = context;
        this.iScanAlbum = iScanAlbum;
        this.album = name;
        albumList = new ArrayList<>();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Empties the list before a run; the constructor already starts it empty.
        albumList.clear();
    }

    @Override
    protected List<PicType> doInBackground(String... strings) {

        Uri uriexternal = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri uriinternal = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media.DATA,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.SIZE};
        // album name is bound as an argument instead of being spliced into the SQL
        String selection = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " = ?";
        // String.valueOf turns a null name into the text "null", so a null album selects a bucket
        // literally named "null".
        Cursor externalCursor = context.getContentResolver().query(uriexternal,
                projection, selection, new String[]{String.valueOf(album)}, null);
        Cursor internalCursor = context.getContentResolver().query(uriinternal,
                projection, selection, new String[]{String.valueOf(album)}, null);

        Cursor cursor = new MergeCursor(new Cursor[]{
                externalCursor, internalCursor});

        long dateModified = 0;

        // For n matching rows this loop issues 2n extra queries, because each row queries both
        // tables again to count the bucket.
        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            album = cursor
                    .getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
            dateModified = cursor
                    .getLong(cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
            long size = cursor
                    .getLong(cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
            Cursor externalCountCursor = context.getContentResolver().query(uriexternal,
                    projection, selection, new String[]{String.valueOf(album)}, null);
            Cursor internalCountCursor = context.getContentResolver().query(uriinternal,
                    projection, selection, new String[]{String.valueOf(album)}, null);
            // The count is the number of external rows plus internal rows for the bucket, and it
            // is the same for every row. Closing the merged cursor closes both.
            Cursor countCursor = new MergeCursor(new Cursor[]{externalCountCursor, internalCountCursor});
            int countItem = countCursor.getCount();
            countCursor.close();
            PicType albumPic = new PicType(path, album, countItem, dateModified, size);
            albumList.add(albumPic);
        }
        // Closing the merged cursor closes both source cursors.
        cursor.close();

        // dateModified here holds the last row's DATE_MODIFIED, or 0 when no row matched.
        Collections.sort(albumList, new MapComparator(String
                .valueOf(dateModified), "dsc"));

        return albumList;
    }

    @Override
    protected void onPostExecute(List<PicType> result) {
        // Delivers the sorted list; nothing else happens on the main thread.
        iScanAlbum.onFinish(result);
    }

}
