/*
 * Scans the external storage root one level down for folders whose names contain ".thumbnails" and
 * lists the entries directly inside each as JunkInfo items on a background thread. Each entry is
 * sent to the callback's onProgress as soon as it is built and is also added to one shared list.
 * When the scan is done, onPostExecute passes that same list to onFinish.
 */
package com.misavan.module.junk.task;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.util.Size;

import com.misavan.R;
import com.misavan.module.junk.callback.IScanCallback;
import com.misavan.module.junk.model.JunkInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * Each instance can run only once, as with any AsyncTask, and junkInfos keeps growing across a
 * single run.
 */
public class ThumbnailsScan extends AsyncTask<Void, Void, ArrayList<JunkInfo>> {
    ArrayList<JunkInfo> junkInfos;
    IScanCallback mCallBack;
    Activity context;
    public ContentResolver resolver;
    Bitmap albumArt;
    Uri uriOfItem;
    Size size;

    public ThumbnailsScan(Activity context, IScanCallback callback) {
        this.context = context;
        mCallBack = callback;
        junkInfos = new ArrayList<JunkInfo>();
    }

    @Override
    protected ArrayList<JunkInfo> doInBackground(Void... voids) {
        // onBegin and onProgress are called from the worker thread inside doInBackground, so
        // callbacks must not touch views directly from them.
        mCallBack.onBegin();
        File file = Environment.getExternalStorageDirectory();
        if (file.isDirectory() && file.exists()) {
            File[] files = file.listFiles();
            // listFiles returns null when the root cannot be read. The empty list is then
            // returned, and onFinish still fires with no items.
            if (files == null) return junkInfos;
            // Look one level below the storage root for ".thumbnails" folders
            for (int i = 0; i < files.length; i++) {
                if (!files[i].isDirectory()) {

                } else {
                    File[] subFiles = files[i].listFiles();
                    if (subFiles == null) continue;
                    for (int j = 0; j < subFiles.length; j++) {
                        if (!subFiles[j].isDirectory()) {

                        } else {
                            // contains() is a substring match, so a folder named
                            // "old.thumbnails.bak" also qualifies.
                            if (subFiles[j].getName().contains(".thumbnails")) {
                                File[] thumbnailFiles = subFiles[j].listFiles();
                                if (thumbnailFiles == null) continue;
                                // Subfolders inside a thumbnail folder are listed as items too,
                                // and none of them is scanned further.
                                for (int k = 0; k < thumbnailFiles.length; k++) {
                                    JunkInfo info = new JunkInfo();
                                    info.icon = context.getResources().getDrawable(R.drawable.ic_text_document);
                                    info.name = thumbnailFiles[k].getName();
                                    info.mPath = thumbnailFiles[k].getPath();
                                    info.mSize = thumbnailFiles[k].length();
                                    info.mIsChild = false;
                                    info.mIsVisible = true;
                                    mCallBack.onProgress(info);
                                    junkInfos.add(info);
                                    Log.d("getFileNew", thumbnailFiles[k].getName());
                                }
                            }
                        }
                    }
                }
            }
        }
        return junkInfos;
    }

    @Override
    protected void onPostExecute(ArrayList<JunkInfo> junkInfos) {
        super.onPostExecute(junkInfos);
        // This runs on the main thread with the list returned by doInBackground.
        mCallBack.onFinish(junkInfos);

    }
}
