/*
 * Builds a list of apps, each with a size, and picks the data source by Android version. On API 26
 * and up it reads each non-system app's cache size from StorageStatsManager. On API 24 and 25 it
 * lists apps seen in usage stats over the last 1,000,000 ms, sized by APK file. On API 21 to 23 it
 * lists running processes by resident set size. Each path sends items to onProgress as they are
 * found and finishes with onFinish on a list in reverse natural order when it gets results, all on
 * the worker thread. Below API 21 only onBegin is called.
 */
package com.misavan.module.junk.task;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import com.misavan.MyApplication;
import com.misavan.module.junk.callback.IScanCallback;
import com.misavan.module.junk.model.JunkInfo;
import com.misavan.module.junk.utils.VariableStatic;
import com.misavan.module.virus.utils.StaticTools;
import com.jaredrummler.android.processes.ProcessManager;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.jaredrummler.android.processes.models.Statm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ProcessScanTask extends AsyncTask<Void, Void, Void> {

    private IScanCallback mCallback;
    /**
     * getAppCaches fills this object's children. getAppProcess and getRecentlyUsedApps reassign
     * this field for every item, so on those paths it ends up holding the last item.
     */
    JunkInfo info;
    private Context mContext;

    public ProcessScanTask(Context context, IScanCallback callback) {
        mCallback = callback;
        info = new JunkInfo();
        this.mContext =context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        mCallback.onBegin();
        VariableStatic.addProgressFile = new ArrayList<>();
        // O is API 26 and M is API 23, so API 26 and up reads caches, 24 to 25 reads usage stats,
        // and 21 to 23 reads processes.
        if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O){
            getAppCaches();
            Collections.sort(info.mChildren);
            Collections.reverse(info.mChildren);
            // The callback receives the group's own child list, not a copy.
            mCallback.onFinish(info.mChildren);
        }else if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
            getRecentlyUsedApps();
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getAppProcess();
        }

        return null;
    }
    public void getAppCaches(){
        List<ApplicationInfo> list = mContext.getPackageManager().getInstalledApplications(0);
        UserHandle user = android.os.Process.myUserHandle();
        for(int i = 0;i<list.size();i++){
            StorageStatsManager storageStatsManager = (StorageStatsManager) mContext.getSystemService(Context.STORAGE_STATS_SERVICE);
            StorageManager storageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
            ApplicationInfo applicationInfo = list.get(i);
            StorageStats storageStats;
            try{
                // Stats are queried before the system-app test, so system apps are queried too.
                // Any exception, such as a permission failure, is caught and skips only that app.
                storageStats =storageStatsManager.queryStatsForPackage(applicationInfo.storageUuid,applicationInfo.packageName,user);
                // A clear FLAG_SYSTEM bit marks a non-system app; system apps are left out of the
                // list.
                if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0){
                    String appName = applicationInfo.loadLabel(mContext.getPackageManager()).toString();
                    JunkInfo item = new JunkInfo();
                    item.mIsChild = false;
                    item.mIsVisible = true;
                    item.mPackageName = applicationInfo.packageName;
                    item.mSize = storageStats.getCacheBytes();
                    item.name = appName;
                    item.icon = applicationInfo.loadIcon(mContext.getPackageManager());
                    this.info.mChildren.add(item);
                    mCallback.onProgress(item);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns the length in bytes of the package's public APK file and throws
     * NameNotFoundException for an unknown package; File.length gives 0 for a path it cannot read.
     */
    public static long getApkSize(Context context, String packageName) throws PackageManager.NameNotFoundException {
        return new File(context.getPackageManager().getApplicationInfo(packageName,0).publicSourceDir).length();
    }
    private void getAppProcess() {
        List<AndroidAppProcess> appProcesses = ProcessManager.getRunningAppProcesses();
        ArrayList<JunkInfo> items = new ArrayList<>();
        for(AndroidAppProcess process : appProcesses) {
            info = new JunkInfo();
            info.mIsChild = false;
            info.mIsVisible = true;
            info.mPackageName = process.getPackageName();
            try {
                Statm statm  = process.statm();
                info.mSize =statm.getResidentSetSize();
            }catch (IOException e){
                e.printStackTrace();
                // A process whose memory cannot be read is skipped, not reported with a size of
                // zero.
                continue;
            }
            try {
                PackageManager pm = MyApplication.getInstance().getPackageManager();
                PackageInfo packageInfo ;
                packageInfo = process.getPackageInfo(MyApplication.getInstance(), PackageManager.GET_SERVICES);
                info.name = packageInfo.applicationInfo.loadLabel(pm).toString();
                info.icon = packageInfo.applicationInfo.loadIcon(pm);
            }catch (PackageManager.NameNotFoundException e){
                e.printStackTrace();
                // A process with no resolvable package is skipped as well.
                continue;
            }
            mCallback.onProgress(info);
            items.add(info);
        }
        Collections.sort(items);
        Collections.reverse(items);
        mCallback.onFinish(items);
    }

    private void getRecentlyUsedApps() {
        ArrayList<JunkInfo> items = new ArrayList<>();
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP){
            UsageStatsManager usm = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            // The window is 1000*1000 = 1,000,000 ms, about 16.7 minutes back from now;
            // INTERVAL_BEST lets the system pick the bucket size.
            List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST, time - 1000 * 1000, time);
            if (appList != null) {
                // One map for the whole list, so a package reported in several entries is listed
                // once.
                HashMap<String, String> seenPackages = new HashMap<String, String>();
                for (UsageStats usageStats : appList) {
                    // For an unseen package, get returns null and equals fails, so the name is
                    // stored. A later entry with the same name finds itself in the map and is
                    // skipped.
                    if (!usageStats.getPackageName().equals(seenPackages.get(usageStats.getPackageName()))) {

                        seenPackages.put(usageStats.getPackageName(), usageStats.getPackageName());
                    } else {
                        continue;
                    }

                    // The stored value equals the key, so this is the entry's own package name.
                    String packageName =seenPackages.get(usageStats.getPackageName());
                    String appName =StaticTools.getAppNameFromPackage(mContext,packageName);
                    info = new JunkInfo();
                    info.mIsChild = false;
                    info.mIsVisible = true;
                    info.mPackageName = packageName;
                    info.name = appName;
                    try {
                        // If the package is not found, mSize keeps JunkInfo's default and the app
                        // is still listed.
                        info.mSize=getApkSize(mContext,packageName);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    info.icon = StaticTools.getIconFromPackage(packageName,mContext);
                    mCallback.onProgress(info);
                    items.add(info);
                }
                Collections.sort(items);
                Collections.reverse(items);
                // This is reached only when queryUsageStats returned a non-null list.
                mCallback.onFinish(items);
            }


        }

    }


}
