/*
 * Detects app installs and removals by comparing the number of installed applications with the
 * count stored in default shared preferences on the previous run, and posts a notification for
 * each change. It runs whenever its broadcast arrives, for example from the repeating alarm that
 * BoostReceiver sets at boot. A rise posts an install notice that opens the virus scan screen; a
 * fall posts a removal notice that opens junk cleaning. Both notices share notification id 345 and
 * one channel, so the newer one replaces the older.
 */
package com.misavan.service.receive;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.misavan.R;
import com.misavan.module.junk.ui.JunkCleanActivity;
import com.misavan.module.virus.ScanVirusActivity;

public class AppReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        PackageManager pm = context.getPackageManager();

        // Compares the installed app count with the last stored one to detect installs and uninstalls
        int nLastAppCount = prefs.getInt("number_check", 0);

        // Comparing counts rather than names means an install and a removal between two runs
        // cancel out and are not noticed.
        int nCurrentAppCount = pm.getInstalledApplications(0).size();

        // A stored 0 means there is no earlier count, so the first run only records the count. For
        // example, stored 120 and current 121 posts the install notice.
        if (nLastAppCount > 0) {
            if (nCurrentAppCount > nLastAppCount) {
                Log.e("AppReceiver", "New App install");
                showInstallNotify(context);
            } else if (nCurrentAppCount < nLastAppCount) {
                Log.e("AppReceiver", "New App Unstall");
                showUninstallNotify(context);
            }
        }



        // commit writes synchronously, so the next broadcast sees this count; the count is stored
        // on every run, even when nothing changed.
        prefs.edit().putInt("number_check", nCurrentAppCount).commit();
    }

    /**
     * A tap opens JunkCleanActivity through a PendingIntent with request code 0.
     */
    private void showUninstallNotify(Context context) {

        PendingIntent contentIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contentIntent =
                    PendingIntent.getActivity(context, 0, new Intent(context, JunkCleanActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent =
                    PendingIntent.getActivity(context, 0, new Intent(context, JunkCleanActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        }

        RemoteViews layout= new RemoteViews(context.getPackageName(), R.layout.notification_junkfile);

        android.app.Notification.Builder builder = new android.app.Notification.Builder(context);

        // setAutoCancel removes the notice when tapped; PRIORITY_MAX only matters before API 26,
        // after which the channel's IMPORTANCE_HIGH decides how it is shown.
        builder.setSmallIcon(R.mipmap.icon_app)
                .setContentIntent(contentIntent)
                .setContent(layout)
                .setPriority(android.app.Notification.PRIORITY_MAX)
                .setAutoCancel(true);

        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Recreating an existing channel id keeps the user's settings for that channel, so this
        // runs on every notice.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            String Id = "an_security_channel_01";
            String Name = "Auto Protect";
            NotificationChannel mChannel = new NotificationChannel(
                    Id, Name, NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(true);

            manager.createNotificationChannel(mChannel);
            builder.setChannelId(Id);
        }
        // Id 345 is shared with the install notice, so whichever is posted last is the one shown.
        manager.notify(345, builder.build());

    }


    /**
     * Built the same way as showUninstallNotify, but with the new-install layout and a tap that
     * opens ScanVirusActivity under request code 1.
     */
    private void showInstallNotify(Context context) {

        PendingIntent contentIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contentIntent =
                    PendingIntent.getActivity(context, 1, new Intent(context, ScanVirusActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent =
                    PendingIntent.getActivity(context, 1, new Intent(context, ScanVirusActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        RemoteViews layout= new RemoteViews(context.getPackageName(), R.layout.notification_newinstall);

        android.app.Notification.Builder builder = new android.app.Notification.Builder(context);

        builder.setSmallIcon(R.mipmap.icon_app)
                .setContentIntent(contentIntent)
                .setContent(layout)
                .setPriority(android.app.Notification.PRIORITY_MAX)
                .setAutoCancel(true);

        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            String Id = "an_security_channel_01";
            String Name = "Auto Protect";
            NotificationChannel mChannel = new NotificationChannel(
                    Id, Name, NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(true);

            manager.createNotificationChannel(mChannel);
            builder.setChannelId(Id);
        }
        manager.notify(345, builder.build());
    }
}
