/*
 * Lists video files from both the external and internal MediaStore tables, largest first, and
 * passes them to IScanFile.onFinish on the main thread. getVideoFromStorage, called from
 * doInBackground, reads both tables through one MergeCursor. It turns each row into an Itemfile
 * holding the display name, path, size string and a yyyy-MM-dd date, appends each to the itemfiles
 * field and returns that list.
 */
package com.misavan.module.deepclean.task;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.misavan.module.deepclean.Callback.IScanFile;
import com.misavan.module.deepclean.model.Itemfile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FileVideoScan extends AsyncTask<Void, Void, List<Itemfile>> {

    Context mContext;
    IScanFile iScanFile;
    List<Itemfile> itemfiles = new ArrayList<>();

    public FileVideoScan(Context mContext, IScanFile iScanFile) {
        this.iScanFile = iScanFile;
        this.mContext = mContext;
    }


    @Override
    protected List<Itemfile> doInBackground(Void... voids) {

        itemfiles = getVideoFromStorage();
        return itemfiles;
    }

    @Override
    protected void onPostExecute(List<Itemfile> itemfiles) {
        iScanFile.onFinish(itemfiles);
        super.onPostExecute(itemfiles);
    }

    public List<Itemfile> getVideoFromStorage() {
        Cursor internalCursor = null;
        Cursor externalCursor = null;
        Uri uriexternal = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Uri uriinternal = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
        // Both queries use this projection, so the merged cursor has a single column layout, and
        // the indexes found once below apply to rows from either table.
        String[] projection = {
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATE_MODIFIED
        };

        externalCursor = mContext.getContentResolver().query(uriexternal,
                projection, null, null, null);

        internalCursor = mContext.getContentResolver().query(uriinternal,
                projection, null, null, null);

        // MergeCursor yields every external row first, then every internal row.
        Cursor cursor = new MergeCursor(new Cursor[]{
                externalCursor, internalCursor});

        // An empty merge skips the loop and the sort and returns the empty list.
        if (cursor.moveToFirst()) {

            int videoName = cursor
                    .getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
            // getColumnIndexOrThrow throws IllegalArgumentException if the column is absent,
            // whereas getColumnIndex returns -1 in that case.
            int videoPath = cursor
                    .getColumnIndexOrThrow(MediaStore.Video.Media.DATA);

            int videoSize = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);

            int videoDate = cursor.getColumnIndexOrThrow(MediaStore.Video
                    .Media.DATE_MODIFIED);

            do {
                String name = cursor.getString(videoName);
                String pathFile = cursor.getString(videoPath);
                // SIZE is kept in its string form; the sort below parses it with Long.valueOf.
                String size = cursor.getString(videoSize);

                File file = new File(pathFile);
                // The shown date comes from File.lastModified, which is 0 for a missing file. Those
                // rows are dropped below.
                Date lastModDate = new Date(file.lastModified());
                long date=cursor.getLong(videoDate);
                SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd");
                String time = simple.format(lastModDate);
                if (file.lastModified() != 0) {
                    Itemfile itemfile = new Itemfile(name, pathFile, size, time);
                    itemfiles.add(itemfile);
                }

            } while (cursor.moveToNext());

            // Sorts ascending by parsed size, then reverses: sizes 10, 30, 20 end as 30, 20, 10,
            // and ties keep the reverse of merge order.
            Collections.sort(itemfiles, new Comparator<Itemfile>() {
                @Override
                public int
                compare(Itemfile lhs, Itemfile rhs) {
                    return Long.valueOf(lhs.size).compareTo(
                            Long.valueOf(rhs.size));
                }
            });
            Collections.reverse(itemfiles);
        }
        // Closing the merged cursor also closes the two source cursors.
        cursor.close();


        return itemfiles;
    }

}
