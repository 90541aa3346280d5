/*
 * Lists audio files known to the external MediaStore, largest first, and passes them to
 * IScanFile.onFinish on the main thread. getSongListFromStorage runs in doInBackground and turns
 * each row into an Itemfile holding the display name, path, size string and a yyyy-MM-dd date. It
 * appends each entry to the itemfiles field and returns that same list.
 */
package com.misavan.module.deepclean.task;

import android.content.Context;
import android.database.Cursor;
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

public class FileMusicScan extends AsyncTask<Void, Void, List<Itemfile>> {
    IScanFile iScanFile;
    Context mContext;
    /**
     * Filled in place by getSongListFromStorage; the assignment in doInBackground stores the same
     * list back.
     */
    List<Itemfile> itemfiles = new ArrayList<>();

    public FileMusicScan(Context mContext, IScanFile iScanFile) {
        this.iScanFile = iScanFile;
        this.mContext = mContext;
    }

    @Override
    protected List<Itemfile> doInBackground(Void... voids) {
         itemfiles =getSongListFromStorage();
         return itemfiles;
    }

    @Override
    protected void onPostExecute(List<Itemfile> itemfiles) {
        iScanFile.onFinish(itemfiles);
        super.onPostExecute(itemfiles);
    }
    /**
     * The selection excludes rows whose DATA path matches the LIKE pattern "%oga", that is, paths
     * ending in "oga". No sort order is requested, so the ordering is done below.
     */
    public List<Itemfile> getSongListFromStorage() {


        // Query the device media store for songs
        Cursor cursor = mContext.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{

                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.SIZE,
                        MediaStore.Audio.Media.DATE_MODIFIED
                },

                MediaStore.Audio.Media.DATA + " NOT like ? ",
                new String[]{"%oga"},
                null);

        // moveToFirst fails on an empty result, so the do-while below always starts on a real row;
        // a null or empty cursor returns an empty list.
        if (cursor != null && cursor.moveToFirst()) {
            // Retrieve each column's index
            int nameColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);

            int pathColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int sizeColumn = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
            int dateColumn = cursor.getColumnIndex(MediaStore.Audio.Media
                    .DATE_MODIFIED);

            do {
                String name = cursor.getString(nameColumn);
                String path = cursor.getString(pathColumn);
                // SIZE is read as a string to fit Itemfile; the sort below parses it back with
                // Long.valueOf.
                String size = cursor.getString(sizeColumn);
                File file = new File(path);
                // The shown date comes from the file on disk rather than from the cursor.
                Date lastModDate = new Date(file.lastModified());
                SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd");
                String time = simple.format(lastModDate);
                // Rows of a missing file are dropped.
                if (file.lastModified() != 0) {
                    Itemfile itemfile = new Itemfile(name, path, size, time);
                    itemfiles.add(itemfile);
                }

            } while (cursor.moveToNext());
            // Sorts ascending by parsed size, then reverses, so equal sizes end up in the reverse
            // of query order. Example: 10, 30, 20 become 30, 20, 10.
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
        // Closed outside the row block so that an empty result still releases the cursor.
        if (cursor != null) {
            cursor.close();
        }


        return itemfiles;
    }
}
