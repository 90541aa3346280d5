/*
 * Lists the user-installed apps on Android 8.0 or later, with each app's code size, version, label
 * and first install time, on a background thread, then hands the list to an IScanManageApp
 * listener on the main thread. doInBackground runs getInstalledApps, which first checks
 * isAccessGranted for this app's usage-stats permission and returns an empty list if it is
 * missing. onPostExecute passes whatever list came back, possibly empty, to the listener. The
 * context given to the constructor is used for all system lookups.
 */
package com.misavan.module.manageApp;

import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import com.misavan.module.junk.utils.CleanUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MemStat extends AsyncTask<Void, Void, List<InstallApkItem>> {
    private Context context;
    /**
     * Listener that gets the finished list; it is called only from onPostExecute.
     */
    IScanManageApp iScanManageApp;

    public MemStat(Context context, IScanManageApp iScanManageApp) {
        this.context = context;
        this.iScanManageApp = iScanManageApp;
    }

    /**
     * Returns an empty list on versions below O or when usage access is not granted. Otherwise it
     * returns one item per installed app whose flags lack FLAG_SYSTEM, in the order the package
     * manager lists them.
     */
    public List<InstallApkItem> getInstalledApps(Context context) {
        List<InstallApkItem> installApkItems = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (isAccessGranted(context)) {
                // Flag 0 asks for basic ApplicationInfo of every installed package visible to this
                // app, system apps included; they are filtered out further down.
                List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(0);
                // Storage stats are read for the user running this process, so apps are measured
                // in the current profile only.
                UserHandle user = android.os.Process.myUserHandle();
                for (int i = 0; i < apps.size(); i++) {
                    StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                    StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                    StorageStats stats = null;
                    String versionName = "";
                    ApplicationInfo app = apps.get(i);

                    try {
                        // This call needs usage access and can throw NameNotFoundException or
                        // IOException. If it throws, the getPackageInfo call below is skipped, so
                        // stats stays null and versionName stays "".
                        stats = storageStatsManager.queryStatsForPackage(app.storageUuid, app.packageName, user);


                        versionName = context.getPackageManager().getPackageInfo(app.packageName, 0).versionName;

                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (PackageManager.NameNotFoundException e) {
                        // If only the version lookup fails, stats keeps its value and versionName
                        // stays "".
                        e.printStackTrace();
                    }

                    // Only non-system apps are listed
                    if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        app.loadLabel(context.getPackageManager()).toString();
                        InstallApkItem installApkItem = new InstallApkItem();
                        // getAppBytes counts the APK and native libraries only, not user data or
                        // cache. Stats that could not be read count as 0.
                        installApkItem.totalSize = stats != null ? stats.getAppBytes() : 0;
                        installApkItem.packageName = app.packageName;
                        installApkItem.version = versionName;
                        installApkItem.name = app.loadLabel(context.getPackageManager()).toString();
                        installApkItem.ignoreClean = false;
                        installApkItem.type = 0;
                        installApkItem.size = CleanUtil.formatShortFileSize(context, installApkItem.totalSize);
                        try {
                            // A second package lookup for the install time. If the package is gone
                            // by now, time is left unset and the item is still added.
                            installApkItem.time = context.getPackageManager().getPackageInfo(installApkItem.packageName, 0).firstInstallTime;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        installApkItems.add(installApkItem);
                    }

                }
            }
        }
        return installApkItems;
    }

    /**
     * Asks AppOpsManager whether this app's own uid and package may use OPSTR_GET_USAGE_STATS.
     * Only MODE_ALLOWED counts as granted, so MODE_DEFAULT, MODE_IGNORED or MODE_ERRORED give
     * false. A failed lookup of this app's own package also gives false.
     */
    private boolean isAccessGranted(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // mode starts at 0, the value of MODE_ALLOWED, so the method returns true whenever the
            // version check below is skipped. getInstalledApps only calls this on O or later,
            // where the check always runs.
            int mode = 0;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        applicationInfo.uid, applicationInfo.packageName);

            }
            return (mode == AppOpsManager.MODE_ALLOWED);

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Runs the whole listing off the main thread, since it makes one storage query and two package
     * lookups per app.
     */
    @Override
    protected List<InstallApkItem> doInBackground(Void... voids) {
        return getInstalledApps(context);
    }

    /**
     * Runs on the main thread after doInBackground and gives the listener the list before the base
     * call.
     */
    @Override
    protected void onPostExecute(List<InstallApkItem> installApkItems) {
        iScanManageApp.onFinish(installApkItems);
        super.onPostExecute(installApkItems);
    }
}
