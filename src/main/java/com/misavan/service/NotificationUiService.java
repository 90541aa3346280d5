/*
 * Shows an ongoing foreground notification with a custom tools layout whose five areas each open a
 * different feature screen, along with the CPU temperature read when the notification is built.
 * Callers drive it through onStartCommand with one of two actions. The start action builds the
 * notification and enters the foreground; the stop action cancels the notification and stops the
 * service. The notification is built only on the start action, so the temperature text stays fixed
 * until that action is sent again.
 */
package com.misavan.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.misavan.R;
import com.misavan.module.battery.SavingBatteryActivity;
import com.misavan.module.cpucooler.ui.CpuCoolerActivity;
import com.misavan.module.cpucooler.utils.CpuUtils;
import com.misavan.module.junk.ui.JunkCleanActivity;
import com.misavan.module.memory.ui.ManageMemoryActivity;
import com.misavan.module.virus.ScanVirusActivity;

public class NotificationUiService extends Service {
    /**
     * Set in the constructor to the service itself; used as the Context for the pending intents.
     */
    private Context mContext;
    public static final String ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE";
    public static final String ACTION_STOP_FOREGROUND_SERVICE = "ACTION_STOP_FOREGROUND_SERVICE";

    /**
     * Shared by startForeground and cancel, so removeService clears the same notification that
     * createNotification posted.
     */
    private static final int ID_SERVICE = 101;

    public NotificationUiService() {
        mContext = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a sticky restart the system may deliver a null intent, which is ignored here.
        if (intent != null) {
            String action = intent.getAction();
            // Callers must set an action: a switch on a null String throws NullPointerException,
            // while any other unknown action does nothing.
            switch (action) {
                case ACTION_START_FOREGROUND_SERVICE:
                    createNotification();
                    break;
                case ACTION_STOP_FOREGROUND_SERVICE:
                    removeService();
                    break;
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, in which case
        // onStartCommand receives a null intent.
        return START_STICKY;
    }

    /**
     * Gives each action area of the layout its own PendingIntent, with request codes 1 to 5.
     * FLAG_UPDATE_CURRENT refreshes a matching existing PendingIntent instead of creating another.
     */
    private void addEvent(RemoteViews contentNotification) {

        Intent boostIntent = new Intent(mContext, ManageMemoryActivity.class);
        PendingIntent boostPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boostPendingIntent = PendingIntent.getActivity(mContext, 1, boostIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            boostPendingIntent = PendingIntent.getActivity(mContext, 1, boostIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        contentNotification.setOnClickPendingIntent(R.id.ll_action_boost, boostPendingIntent);

        Intent cpuIntent = new Intent(mContext, CpuCoolerActivity.class);
        PendingIntent cpuPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cpuPendingIntent = PendingIntent.getActivity(mContext, 2, cpuIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            cpuPendingIntent = PendingIntent.getActivity(mContext, 2, cpuIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        contentNotification.setOnClickPendingIntent(R.id.ll_action_cpu, cpuPendingIntent);

        Intent batteryIntent = new Intent(mContext, SavingBatteryActivity.class);
        PendingIntent batteryPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            batteryPendingIntent = PendingIntent.getActivity(mContext, 3, batteryIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            batteryPendingIntent = PendingIntent.getActivity(mContext, 3, batteryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        contentNotification.setOnClickPendingIntent(R.id.ll_action_battery, batteryPendingIntent);

        Intent virusIntent = new Intent(mContext, ScanVirusActivity.class);
        PendingIntent virusPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            virusPendingIntent = PendingIntent.getActivity(mContext, 4, virusIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            virusPendingIntent = PendingIntent.getActivity(mContext, 4, virusIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        contentNotification.setOnClickPendingIntent(R.id.ll_action_virus, virusPendingIntent);

        Intent junkIntent = new Intent(mContext, JunkCleanActivity.class);
        PendingIntent junkPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            junkPendingIntent = PendingIntent.getActivity(mContext, 5, junkIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            junkPendingIntent = PendingIntent.getActivity(mContext, 5, junkIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        contentNotification.setOnClickPendingIntent(R.id.ll_action_clean, junkPendingIntent);

        // The temperature is read once here, so the text shows the value from when the
        // notification was built.
        contentNotification.setTextViewText(R.id.tv_cpu_temp, String.valueOf(CpuUtils.getCpuTemperature(getApplicationContext())));
    }

    private RemoteViews createViews(boolean isBigView) {
        RemoteViews contentNotification = new RemoteViews(getPackageName(), R.layout.notification_tools);
        addEvent(contentNotification);
        return contentNotification;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Before API 26 the channel id stays empty, and the compat builder ignores channel ids on
     * those releases.
     */
    private void createNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String NOTIFICATION_CHANNEL_ID = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NOTIFICATION_CHANNEL_ID = createNotificationChannel(notificationManager);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        // setOngoing keeps the user from swiping the notification away; setContent makes the
        // custom view the whole collapsed layout.
        Notification notification = notificationBuilder.setOngoing(true)
                .setContent(createViews(false))
                .setSmallIcon(R.mipmap.icon_app)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build();
        // A repeated start action rebuilds the notification and replaces it under the same
        // ID_SERVICE.
        startForeground(ID_SERVICE, notification);
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private String createNotificationChannel(NotificationManager notificationManager) {
        String channelId = "an_security_service_channel_id";
        String channelName = "My Foreground Service";
        // The channel is built with IMPORTANCE_HIGH but lowered to IMPORTANCE_NONE before it is
        // registered, so it is registered with NONE.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        channel.setImportance(NotificationManager.IMPORTANCE_NONE);
        // VISIBILITY_PRIVATE hides the notification's content on a secure lock screen.
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(channel);
        return channelId;
    }

    /**
     * Handles the stop action: it cancels the notification by ID_SERVICE and then calls stopSelf,
     * ending both the notification and the service.
     */
    public void removeService() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(ID_SERVICE);
        stopSelf();
    }

}
