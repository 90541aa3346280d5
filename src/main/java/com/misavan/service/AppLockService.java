/*
 * Runs as a foreground service whose background thread polls usage stats every half second to find
 * the most recently used package. When that package changes to one that AppLockUtil reports as
 * locked, the thread starts LockActivity with the package name. The static isLock and isOpen flags
 * are shared with other code. isLock is set here before the lock screen opens and pauses the usage
 * query until it is cleared. isOpen, when set, suppresses the lock launch and is cleared here once
 * the same package is seen again. Every fifth pass also sends an app-scoped broadcast with action
 * com.misavan.AppReceiver.
 */
package com.misavan.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.misavan.R;
import com.misavan.module.applock.ui.AppLockSettingActivity;
import com.misavan.module.applock.ui.LockActivity;
import com.misavan.module.applock.util.AppLockUtil;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class AppLockService extends Service {
    /**
     * Volatile so the value set by onDestroy on the main thread is seen by the polling thread,
     * which checks it at the top of each pass.
     */
    volatile boolean isStop = false;



    /**
     * While true, a locked package that comes to the front is not locked; it is reset to false on
     * any pass where the foreground package is unchanged.
     */
    public static boolean isOpen = false;
    /**
     * Set to true just before LockActivity is started; while true the thread skips the usage query
     * but still sleeps and sends broadcasts. This class only ever sets it to true.
     */
    public static boolean isLock = false;
    /**
     * Counts loop passes; reaching 5 sends the broadcast and resets it, so at 500 ms per pass the
     * broadcast goes out about every 2.5 seconds.
     */
    int pollCount=0;
    @Override
    public void onCreate() {
        super.onCreate();

        Intent notificationIntent = new Intent(this, AppLockSettingActivity.class);
        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE exists from API 23, so older releases pass no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent =
                    PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent =
                    PendingIntent.getActivity(this, 0, notificationIntent, 0);
        }
        Notification.Builder notificationBuilder = new Notification.Builder (this)
                .setContentTitle(getResources().getString(R.string.app_lock_is_running))
                .setContentText(getResources().getString(R.string.tap_to_disable))
                .setSmallIcon(R.drawable.ic_app_lock)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_MIN);
        // Channels are required from API 26; IMPORTANCE_NONE keeps this channel's notifications
        // from appearing while the service still has the notification that startForeground needs.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "an_security_applock";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    getString(R.string.app_lock_chanel),
                    NotificationManager.IMPORTANCE_NONE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }
        // The service enters the foreground with id 1000 before the polling thread starts.
        startForeground(1000,notificationBuilder.build());
        Thread thread = new Thread(work);
        isStop = false;
        thread.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The thread started in onCreate keeps watching; a later start adds none.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Ends the watching loop when the service stops.
        isStop = true;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Static, so it holds the last package seen across service restarts. A lock is considered
     * only when this value changes.
     */
    static String lastPackage = "";

    // Polls the most recently used app and shows the lock screen when a locked package comes to the front
    Runnable work = new Runnable() {
        @Override
        public void run() {
            // Each pass takes at least 500 ms because of the sleep below; the loop ends only when
            // isStop is set.
            while (!isStop){

                pollCount++;
                if(pollCount==5){
                    Intent intent = new Intent();
                    // setPackage limits delivery of the broadcast to receivers in this app.
                    intent.setPackage(getPackageName());
                    intent.setAction("com.misavan.AppReceiver");
                    getApplicationContext().sendBroadcast(intent);
                    pollCount=0;
                }

                if(!isLock) {
                    UsageStatsManager mUsageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
                    long time = System.currentTimeMillis();
                    // Asks for daily buckets over the last 1000 * 1000 ms, that is 1,000,000 ms or
                    // about 16.7 minutes; without usage access the list comes back empty and
                    // nothing happens on that pass.
                    List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
                            time - 1000 * 1000, time);

                    if (stats != null && stats.size() > 0) {
                        // Keys are lastTimeUsed, so the last key is the most recently used app;
                        // two entries with equal times keep only the later one in list order.
                        SortedMap<Long, UsageStats> statsByLastUsed = new TreeMap<Long, UsageStats>();
                        for (UsageStats usageStats : stats) {
                            statsByLastUsed.put(usageStats.getLastTimeUsed(), usageStats);
                        }
                        if (!statsByLastUsed.isEmpty()) {
                            String recentPackage = statsByLastUsed.get(statsByLastUsed.lastKey()).getPackageName();
                            // Concatenation turns a null package name into the text "null", so the
                            // equals call below never sees null.
                            String pack = "" + recentPackage;
                            // Acting only on a change means a locked app is checked once when it
                            // comes forward, not on every pass while it stays there.
                            if (!lastPackage.equals(pack)) {
                                lastPackage = pack;
                                if (AppLockUtil.getInstance(getApplicationContext()).isLocked(pack)) {
                                    if (!isOpen) {
                                        isLock = true;
                                        Intent intent = new Intent(getApplicationContext(), LockActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("packagename", pack);

                                        startActivity(intent);
                                    }
                                }
                            } else {
                                isOpen = false;
                            }
                        }
                    }
                }
                try {
                    // An interrupt is only logged and the loop continues; only isStop ends it.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

}
