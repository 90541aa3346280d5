/*
 * Runs two storage scans in the background and returns the results as group entries. First,
 * travelPath walks external storage up to SCAN_LEVEL deep and gathers .apk files into mApkInfo,
 * loading each archive's icon. Then recursiveFileFind walks the whole tree with no depth bound and
 * gathers .log files into the shared VariableStatic.arlJunkFile list, which becomes mTmpInfo's
 * children. Each group with a positive total is put in reverse natural order and passed to
 * onFinish, which runs on the worker thread like onBegin and the progress callbacks.
 */
package com.misavan.module.junk.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import com.misavan.R;
import com.misavan.module.junk.callback.IItemTemp;
import com.misavan.module.junk.callback.IScanCallback;
import com.misavan.module.junk.model.JunkInfo;
import com.misavan.module.junk.utils.VariableStatic;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.io.FilenameUtils;

public class OverallScanTask extends AsyncTask<Void, Integer, Void> {

    /**
     * The deepest level that travelPath lists, counting the storage root as 0. root/a/b/c/d/x.apk
     * is found, but root/a/b/c/d/e/x.apk is not.
     */
    private final int SCAN_LEVEL = 4;
    private IScanCallback mCallback;
    private IItemTemp mJunkFileCallback;
    private Context mContext;
    private JunkInfo mApkInfo;
    private JunkInfo mTmpInfo;
    private JunkInfo mLogInfo;


    private File root;

    public OverallScanTask(Context context, IScanCallback callback, IItemTemp junkFileCallback) {
        mContext = context;
        mCallback = callback;
        mJunkFileCallback = junkFileCallback;
        mApkInfo = new JunkInfo();
        mLogInfo = new JunkInfo();
        mTmpInfo = new JunkInfo();
    }

    private void travelPath(File path, int level) {
        // Null, missing or too-deep paths end the branch.
        if(path == null || !path.exists() || level > SCAN_LEVEL)
            return;
        File[] files =null;
        // Errors from listFiles, such as a SecurityException, are swallowed and handled like an
        // unreadable directory.
        try {
            files = path.listFiles();
        }catch (Exception e){

        }
        if (files == null) {
            return;
        }
        Log.d("fileError", path.getAbsolutePath().toString());
        for (File f : files) {
            if (f.isFile()) {
                String filename = f.getName();

                // Matching is by a case-sensitive name suffix, so a name ending in .APK is
                // ignored.
                if (filename.endsWith(".apk")) {
                    JunkInfo info = new JunkInfo();
                    try {
                        // getPackageArchiveInfo returns null for an archive it cannot parse. The
                        // resulting NullPointerException is caught, which leaves the icon unset,
                        // but size, name and path are still recorded.
                        PackageInfo packageInfo = mContext.getPackageManager().getPackageArchiveInfo(f.getPath(), 0);
                        // Pointing both source paths at the archive lets loadIcon read resources
                        // from an APK file that is not installed.
                        packageInfo.applicationInfo.sourceDir = f.getPath();
                        packageInfo.applicationInfo.publicSourceDir = f.getPath();
                        info.icon = packageInfo.applicationInfo.loadIcon(mContext.getPackageManager());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    info.mSize = f.length();
                    info.name = filename;
                    info.mPath = f.getAbsolutePath();
                    info.mIsChild = false;
                    info.mIsVisible = true;

                    // The running total decides later whether the apk group is reported at all.
                    mApkInfo.mChildren.add(info);
                    mApkInfo.mSize += info.mSize;
                }
            } else if (level < SCAN_LEVEL) {
                travelPath(f, level + 1);
            }
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        mCallback.onBegin();

        File dir = Environment.getExternalStorageDirectory();
        if (null != dir) {
            travelPath(dir, 0);
        }
        ArrayList<JunkInfo> items = new ArrayList<>();


        // A scan with no apk bytes leaves the group out of both onProgress and onFinish.
        if(mApkInfo.mSize > 0){
            Collections.sort(mApkInfo.mChildren);
            Collections.reverse(mApkInfo.mChildren);
            mCallback.onProgress(mApkInfo);
            items.add(mApkInfo);
        }

        //scan junk file
        VariableStatic.arlJunkFile = new ArrayList<>();
        // Fills the fresh arlJunkFile list; VariableStatic.junkFileSize is added to here, not
        // reset.
        getAllJunkFile();
        // mTmpInfo shares this list object with VariableStatic.arlJunkFile, so the sort below also
        // reorders the shared list.
        mTmpInfo.mChildren =VariableStatic.arlJunkFile;
        for(JunkInfo info : VariableStatic.arlJunkFile)
        {
            mTmpInfo.mSize += info.mSize;
        }
        // Unlike the apk group, the junk group is never sent to onProgress. If sorting throws, the
        // exception is swallowed and the group is left out of the result.
        if(mTmpInfo .mSize > 0){
            try {
                Collections.sort(mTmpInfo.mChildren);
                Collections.reverse(mTmpInfo.mChildren);
                items.add(mTmpInfo);
            }catch (Exception e){

            }
        }

        // items holds zero, one or two groups, with the apk group first when both are present.
        mCallback.onFinish(items);
        return null;
    }

    private void getAllJunkFile() {
        root = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        File[] listFile = root.listFiles();
        recursiveFileFind(listFile);
    }
    private long totalSize = 0;

    /**
     * Depth-first walk with no depth limit; a null array from an unreadable directory ends that
     * branch.
     */
    public void recursiveFileFind(File[] arr) {
        int index = 0;
        if (arr != null) {
            while (index != arr.length) {
                String ext = FilenameUtils.getExtension(arr[index].getAbsolutePath());
                if (arr[index].isDirectory()) {
                    recursiveFileFind(arr[index].listFiles());
                } else {
                    // Only extensions accepted by checkJunkFile are recorded, so only ".log" files
                    // here.
                    if (checkJunkFile(ext)) {
                        JunkInfo info = new JunkInfo();
                        VariableStatic.junkFileSize += arr[index].length();
                        info.name = arr[index].getName();
                        info.icon =mContext.getResources().getDrawable(R.drawable.ic_text_document);
                        info.mPath = arr[index].getPath();
                        info.mSize = arr[index].length();
                        info.mIsChild = false;
                        info.mIsVisible = true;
                        // The item callback gets each file before it is added to the shared list.
                        mJunkFileCallback.onProgressJunkFile(info);
                        totalSize += arr[index].length();
                        VariableStatic.arlJunkFile.add(info);
                        // The int cast keeps only the low 32 bits, so a total of 3,000,000,000
                        // bytes shows up as a negative progress value.
                        int progress = (int) totalSize;
                        // Adds a 25 ms pause for each junk file found; publishProgress queues the
                        // running total for the main thread.
                        SystemClock.sleep(25);
                        publishProgress(progress);
                    }
                }
                index++;
                Log.i("test", "");
            }
        }
    }
    /**
     * Exact, case-sensitive match against the single entry "log"; the loop bound 1 is the array
     * length.
     */
    private boolean checkJunkFile(String ext) {
        String arr [] ={
                "log",
        };
        for(int i = 0 ; i < 1 ; i++){
            if(ext.equals(arr[i]))
                return true;
        }
        return false;
    }
}
