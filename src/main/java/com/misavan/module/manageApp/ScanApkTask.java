/*
 * Walks external storage from its root down to a fixed depth, collecting every parseable APK file
 * with its icon, label, path, byte size and whether a package with that name is installed.
 * doInBackground fills the shared list through the recursive getFileApk, reports one bean through
 * IScanApk.onProgress, and returns the list. onPostExecute then hands that list to
 * IScanApk.onFinish on the main thread.
 */
package com.misavan.module.manageApp;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScanApkTask extends AsyncTask<Void, Integer, List<ApkFileBean>> {
    /**
     * The storage root is level 0. Folders down to level 4 are listed, and anything deeper is
     * never opened.
     */
    private final int SCAN_LEVEL = 4;
    /**
     * Accumulator the recursion appends to. It is also the task's result.
     */
    ArrayList<ApkFileBean> list = new ArrayList<>();
    Context context;
    /**
     * Replaced for each file ending in "apk", so after the scan it holds the bean made for the
     * last such file.
     */
    ApkFileBean apkFileBean;
    IScanApk iScanApk;

    public ScanApkTask(Context context, IScanApk iScanApk) {

        this.context = context;
        apkFileBean = new ApkFileBean();
        this.iScanApk = iScanApk;
    }


    /**
     * onProgress is called here on the worker thread, not through publishProgress. It is called
     * once, with the last bean, and only if that bean's size is above zero.
     */
    @Override
    protected List<ApkFileBean> doInBackground(Void... voids) {
        getFileApk(Environment.getExternalStorageDirectory(), 0);
        Log.d("getapkManage",String.valueOf(list.size()));
        if(apkFileBean.totalSize>0){
            iScanApk.onProgress(apkFileBean);
        }
        return list;
    }

    /**
     * A package counts as installed when the package manager can resolve its name. A lookup
     * failure means not installed.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Depth-first: files are handled in listFiles order, and each folder is entered as it is met.
     * Example: root/a/b/c/d sits at level 4, so its files are scanned, but d/e, at level 5, is
     * not.
     */
    private void getFileApk(File dir, int level) {
        File[] files = null;
        if (dir == null || !dir.exists() || level > SCAN_LEVEL) return;
        try {
            // listFiles returns null for an unreadable path or a non-folder. Any exception leaves
            // files null too, and the folder is skipped.
            files = dir.listFiles();
        } catch (Exception e) {

        }

        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                // The match is case-sensitive and needs no dot, so "x.APK" is ignored and any name
                // ending in "apk" is tried.
                if (file.getName().endsWith("apk")) {
                    apkFileBean = new ApkFileBean();

                    // Returns null for files that are not valid packages. Those are dropped
                    // without adding a bean.
                    PackageInfo info = context.getPackageManager().getPackageArchiveInfo(
                            file.getPath(), 0);
                    if (info != null) {
                        // Pointing both source paths at the archive lets loadIcon and loadLabel
                        // read resources from a package that is not installed.
                        info.applicationInfo.sourceDir = file.getPath();
                        info.applicationInfo.publicSourceDir = file.getPath();
                        apkFileBean.icon = info.applicationInfo.loadIcon(context
                                .getPackageManager());
                        apkFileBean.path = file.getAbsolutePath();
                        apkFileBean.name = String.valueOf(info.applicationInfo.loadLabel(
                                context.getPackageManager()));
                        apkFileBean.isinstalled = isPackageInstalled(info.packageName, context.getPackageManager());
                        // Size of the archive file in bytes.
                        apkFileBean.totalSize = file.length();
                        list.add(apkFileBean);

                    }

                }
            } else if (level < SCAN_LEVEL) {
                // Only reached while level is below 4, so the child folder gets at most level 4.
                getFileApk(file, level + 1);
            }

        }
    }
    /**
     * Main-thread delivery of the full list, which may be empty.
     */
    @Override
    protected void onPostExecute(List<ApkFileBean> apkFileBeans) {
        iScanApk.onFinish(apkFileBeans);
    }
}
