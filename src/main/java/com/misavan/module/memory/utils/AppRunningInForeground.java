/*
 * Builds a list of MemoryBean entries for apps seen running, picking a data source by Android
 * version inside the constructor. On API 23 to 25 it walks running services, on API 21 and 22
 * running app processes, and on API 26 and later usage stats from roughly the last forty minutes.
 * The service and process paths map each process to a package through getPackage and then measure
 * its pid with getPidMemoryBean, while the usage-stats path fills only icon, label and package
 * name. All the work happens during construction, so getlistMemory just hands back the finished
 * list.
 */
package com.misavan.module.memory.utils;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Debug;
import android.util.Log;

import com.misavan.module.memory.model.MemoryBean;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppRunningInForeground {
    /**
     * The list returned by getlistMemory; only the constructor's chosen path adds to it.
     */
    private List<MemoryBean> memoryBeanList = new CopyOnWriteArrayList<>();
    List<MemoryBean> memoryBeans = new CopyOnWriteArrayList<>();
    /**
     * Every added package is recorded here; the running-services and usage-stats paths check it to
     * skip duplicates.
     */
    HashSet<String> addedPackageNames = new HashSet<>();
    /**
     * getPackage returns a process name unchanged when it is already in this set, skipping the
     * package manager lookups.
     */
    HashSet<String> knownPackageNames = new HashSet<>();
    List<PackageInfo> packageInfos = new CopyOnWriteArrayList<>();

    public AppRunningInForeground(Context context) {
        // The three branches below are exclusive, and below API 21 none of them runs, so the list
        // stays empty.
        boolean ON_AFTER_LOLIPOP = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        boolean ON_AFTER_M = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        boolean ON_AFTER_O = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        // For example, API 24 has ON_AFTER_M true and ON_AFTER_O false, so the running-services
        // path is taken.
        if (ON_AFTER_M && !ON_AFTER_O) {
            getAppRunBackgroud(context);

        } else if (ON_AFTER_LOLIPOP && !ON_AFTER_M) {
            getRunningAppProcess(context);


        } else if (ON_AFTER_O) {
            getForegroundTask(context);
        }
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline through CleanHelper, which gives "" when the
     * file is absent.
     */
    private String readCmdline(int pid) {
        File f = new File("/proc/" + pid + "/cmdline");
        CleanHelper cleanHelper = new CleanHelper();
        return cleanHelper.readFirstLine(f);
    }

    public List<MemoryBean> getlistMemory() {
        return memoryBeanList;
    }

    private void getAppRunBackgroud(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();
        // The argument caps how many running services are returned.
        List<ActivityManager.RunningServiceInfo> infos = activityManager.getRunningServices(65535);
        for (ActivityManager.RunningServiceInfo info : infos) {
            MemoryBean memoryBean = getProcessMemoryBean(context, activityManager, pm, info.process, info.uid, info.pid);
            Log.d("apprunningprocess", String.valueOf(info.uid)+" "+String.valueOf(info.pid));
            // Services running under uids of 2000 or below, or whose process maps to no package,
            // are skipped.
            if (info.uid > 2000 && memoryBean != null) {
                if (!addedPackageNames.contains(memoryBean.getPackageName())) {
                    Log.d("getRunningServices",memoryBean.getPackageName() );
                    memoryBeanList.add(memoryBean);
                    addedPackageNames.add(memoryBean.getPackageName());
                }
            }
        }
    }

    private void getRunningAppProcess(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();
        // Unlike the services path, this one adds without checking addedPackageNames, so a package
        // with two processes yields two entries.
        List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo running : list) {
            MemoryBean memoryBean;
            memoryBean = getProcessMemoryBean(context, activityManager, pm, running.processName, running.uid, running.pid);
            if (memoryBean != null) {
                memoryBeanList.add(memoryBean);
                addedPackageNames.add(memoryBean.getPackageName());
            }
        }
    }

    private void getForegroundTask(Context context) {
        //UsageStatsManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            // The query window ends 3000 ms in the future and starts 2,400,000 ms (40 minutes)
            // before that end, so it covers about 39 min 57 s of past usage.
            long time = System.currentTimeMillis();
            time = time + 3000;
            List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST, time - 2400000L, time);

            if (appList != null && appList.size() != 0) {
                // Keyed by last-used time, so two stats with the same timestamp overwrite each
                // other here.
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<>();
                for (UsageStats usageStats : appList) {
                    mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                    // Only packages with more than 10 ms of total foreground time in the window
                    // are listed.
                    if (usageStats.getTotalTimeInForeground() > 10) {
                        if (!mySortedMap.isEmpty() && !addedPackageNames.contains(usageStats.getPackageName())) {
                            try {
                                // A package that can no longer be found is logged and skipped, and
                                // the beans added here carry no memory size.
                                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(usageStats.getPackageName(), 0);
                                MemoryBean memoryBean = new MemoryBean();
                                memoryBean.icon = packageInfo.applicationInfo.loadIcon(context.getPackageManager());
                                memoryBean.name = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                                memoryBean.packageName = packageInfo.packageName;
                                // A package reported in several stats is added once.
                                memoryBeanList.add(memoryBean);
                                addedPackageNames.add(memoryBean.getPackageName());

                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Resolves a process to its package and measures that pid. It returns null for a process that
     * matches no package; otherwise the result comes from the final getPidMemoryBean call.
     */
    private MemoryBean getProcessMemoryBean(Context context, ActivityManager activityManager, PackageManager packageManager, String processName, int uid, int pid) {
        MemoryBean memoryBean = new MemoryBean();

        // getPackage returns "" when no package owns the process, which turns into the null
        // result.
        String packageName = getPackage(packageManager, uid, processName);
        if (packageName.isEmpty()) {
            return null;
        }
        for (PackageInfo packageInfo1 : packageInfos) {
            if (packageInfo1 != null && packageInfo1.packageName.equals(packageName)) {
                break;
            }
        }

        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_SERVICES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (activityManager == null) {
            try {
                packageManager.getPackageInfo(packageName, PackageManager.GET_SERVICES);
            } catch (Exception E) {
                E.printStackTrace();
            }
            readCmdline(uid);
            if (uid == 1) {
                memoryBean = getPidMemoryBean(context, activityManager, pid, packageName);
            }
        }
        memoryBean = getPidMemoryBean(context, activityManager, pid, packageName);
        return memoryBean;
    }

    /**
     * Maps a process name to its owning package by trying, in order: the known-names set, an exact
     * match among the packages sharing the uid, then any activity or service of those packages
     * that declares that process name; it returns "" if nothing matches or the uid has no
     * packages.
     */
    private String getPackage(PackageManager packageManager, int uid, String processName) {
        // strip the sub-process suffix to get the base process name
        if (processName.contains(":")) {
            // For example "com.example.app:remote" becomes "com.example.app".
            processName = processName.substring(0, processName.indexOf(":"));
        }

        // lets check if we already checked this packageName
        if (knownPackageNames.contains(processName)) {
            return processName;
        }

        // Lets extract packages made in same userID and try to find a match
        String uidPackages[] = packageManager.getPackagesForUid(uid);
        Set<String> packageIds = new HashSet<String>();
        // sometimes NULL
        if (uidPackages == null) {
            return "";
        }
        packageIds.addAll(Arrays.asList(uidPackages));
        // look for process name
        if (packageIds.contains(processName)) {
            return processName;
        }
        PackageInfo packageInfo;
        // HashSet order is unspecified, so when more than one package declares the process name,
        // whichever is visited first wins.
        for (String packageName : packageIds) {
            packageInfo = null;
            // look for activity process name
            try {
                packageInfo = packageManager.getPackageInfo(packageName,
                        PackageManager.GET_ACTIVITIES);
            } catch (Exception E) {
                E.printStackTrace();
            }
            if (packageInfo != null) {
                ActivityInfo[] infos = packageInfo.activities;
                if (infos != null) {
                    for (ActivityInfo activityInfo : infos) {
                        if (activityInfo.processName.equals(processName)) {
                            return packageInfo.packageName;
                        }
                    }
                }
            }
            // look for service process name
            try {
                packageInfo = packageManager.getPackageInfo(packageName,
                        PackageManager.GET_SERVICES);
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            } catch (Exception E) {
                E.printStackTrace();
            }
            if (packageInfo != null) {
                ServiceInfo[] infos = packageInfo.services;
                if (infos != null) {
                    for (ServiceInfo serviceInfo : infos) {
                        if (serviceInfo.processName.equals(processName)) {
                            return packageInfo.packageName;
                        }
                    }
                }
            }
        }
        return "";
    }


    /**
     * Measures one pid and labels it with the package's icon and name. With no memory info the
     * bean gets the package name as its label and size 0 but no package name; if anything throws,
     * including a failed package lookup or a null activityManager, it gets an empty label and the
     * package name.
     */
    public MemoryBean getPidMemoryBean(Context context, ActivityManager activityManager, int pid, String packageName) {
        MemoryBean memoryBean = new MemoryBean();

        try {
            Debug.MemoryInfo[] memInfoArray =
                    activityManager.getProcessMemoryInfo(new int[]{pid});

            if (memInfoArray != null && memInfoArray.length != 0 && memInfoArray[0] != null) {
                Debug.MemoryInfo memoryInfo = memInfoArray[0];
                // Total private dirty memory, which getProcessMemoryInfo reports in kilobytes.
                int totalDirty = memoryInfo.getTotalPrivateDirty();

                PackageManager packageManager = context.getApplicationContext().getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                Drawable icon = packageInfo.applicationInfo.loadIcon(packageManager);
                String labelName = packageInfo.applicationInfo.loadLabel(packageManager).toString();

                // Multiplying by 1024L promotes to long before overflow, so 2048 KB becomes
                // 2,097,152 bytes.
                long totalDirtyBytes = totalDirty * 1024L;
                memoryBean.setSize(totalDirtyBytes);
                memoryBean.icon = icon;
                memoryBean.name = labelName;

                memoryBean.setPackageName(packageName);

            } else {
                memoryBean.name = packageName;
                memoryBean.setSize(0);
            }
            return memoryBean;
        } catch (Exception e) {
            e.printStackTrace();
            memoryBean.name = "";
            memoryBean.setPackageName(packageName);
            return memoryBean;
        }
    }
}
