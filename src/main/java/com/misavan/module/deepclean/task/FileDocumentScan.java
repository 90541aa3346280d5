/*
 * Collects downloaded files in the background and hands the list to an IScanFile callback on the
 * main thread. doInBackground picks the source by SDK level: Android Q and newer read the
 * MediaStore Downloads collections, while older versions list the public Downloads folder
 * directly. Each file becomes an Itemfile holding its name, path, size as a string and a
 * yyyy-MM-dd modified date. The two paths return different orders: Q and newer put the largest
 * first, older versions the smallest first.
 */
package com.misavan.module.deepclean.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.misavan.module.deepclean.Callback.IScanFile;
import com.misavan.module.deepclean.model.Itemfile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FileDocumentScan extends AsyncTask<Void, Void, List<Itemfile>> {
    /**
     * Filled by whichever getter runs; an AsyncTask instance executes only once, so each scan
     * starts with an empty list.
     */
    private List<Itemfile> itemfiles;
    private Context mContext;
    IScanFile iScanFile;
    public FileDocumentScan(Context mContext,IScanFile iScanFile) {
        this.iScanFile = iScanFile;
        this.mContext = mContext;
        itemfiles = new ArrayList<>();
    }

    private List<Itemfile> getFileApi29() {
        Uri external, internal = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            external = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
            internal = MediaStore.Downloads.INTERNAL_CONTENT_URI;
        } else {
            external = null;
        }
        ContentResolver cr = mContext.getContentResolver();
        String[] columns = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.SIZE,MediaStore.Files.FileColumns.DATE_MODIFIED};
        // Queries external and internal Downloads with no selection or sort order, so every row is
        // read; the merged cursor walks the external rows first, then the internal ones.
        Cursor externalCursor = cr.query(external, columns, null, null, null);
        Cursor internalCursor = cr.query(internal, columns, null, null, null);

        Cursor c = new MergeCursor(new Cursor[]{externalCursor, internalCursor});

        if (c.moveToFirst()) {
            int columnNameIndex = c.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
            int columnPathIndex = c.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            int columnSizeIndex = c.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
            int columnDateIndex = c.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);
            do {
                String name = c.getString(columnNameIndex);
                String path = c.getString(columnPathIndex);
                String size = c.getString(columnSizeIndex);
                File file = new File(path);
                // The date comes from the file on disk through lastModified(), formatted in the
                // device's default time zone.
                Date date = new Date(file.lastModified());
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String dateText = dateFormat.format(date);
                // Skip entries whose file is missing (lastModified() == 0) or has no size
                if (file.lastModified() != 0) {
                    if (size != null){
                        Log.d("getDocumentItem", name + " " + path + " " + size + " " + dateText + "");
                        Itemfile itemfile = new Itemfile(name, path, size, dateText);
                        this.itemfiles.add(itemfile);
                    }
                }
            } while (c.moveToNext());
        }
        c.close();
        // Sizes are parsed with Long.valueOf, so a non-numeric size throws. Sorting ascending and
        // then reversing puts the largest first: 10, 500, 200 become 500, 200, 10.
        Collections.sort(itemfiles, new Comparator<Itemfile>() {
            @Override
            public int compare(Itemfile itemfile, Itemfile t1) {
                return Long.valueOf(itemfile.size).compareTo(Long.valueOf(t1.size));
            }
        });
        Collections.reverse(itemfiles);
        return itemfiles;
    }

    @Override
    protected List<Itemfile> doInBackground(Void... voids) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            return getFileApi29();
        } else {
            return getFile();
        }
    }

    @Override
    protected void onPostExecute(List<Itemfile> itemfiles) {
        iScanFile.onFinish(itemfiles);
        super.onPostExecute(itemfiles);
    }

    private List<Itemfile> getFile() {
        // Lists only the top level of the Downloads folder and skips subfolders rather than
        // walking them. Unlike the Q path, it makes no lastModified or size check.
        File downloadfolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (downloadfolder.exists()) {
            File[] files = downloadfolder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (!file.isDirectory() && file != null) {
                        Date date = new Date(file.lastModified());
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        String dateText = dateFormat.format(date);
                        Itemfile itemfile = new Itemfile(file.getName(), file.getPath(), String.valueOf(file.length()), dateText + "");
                        this.itemfiles.add(itemfile);
                    }
                }
            }
        }
        // Sorted ascending with no reverse, so this path returns the smallest first.
        Collections.sort(itemfiles, new Comparator<Itemfile>() {
            @Override
            public int compare(Itemfile itemfile, Itemfile t1) {
                return Long.valueOf(itemfile.size).compareTo(Long.valueOf(t1.size));
            }
        });
        return itemfiles;
    }
}
