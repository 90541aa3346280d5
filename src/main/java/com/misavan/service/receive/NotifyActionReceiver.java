/*
 * Turns reminder taps into MainActivity launches. send wraps an action string in a broadcast
 * PendingIntent aimed at this receiver, and onReceive maps each known action to a boolean extra on
 * the launch intent. Actions not listed, such as ACTION_COOLER, are ignored.
 */
package com.misavan.service.receive;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.misavan.ui.MainActivity;

public class NotifyActionReceiver extends BroadcastReceiver {

    /**
     * Every action uses request code 0 and this receiver as target, but the action string differs,
     * so each action gets its own PendingIntent. FLAG_UPDATE_CURRENT refreshes an existing one.
     */
    public static PendingIntent send(Context context, String action) {
        Intent intent = new Intent(context, NotifyActionReceiver.class);
        intent.setAction(action);
        intent.setPackage(context.getPackageName());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

	@Override
	public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // A null action returns early, since the switch below would throw on it.
        if (action == null) {
            return;
        }
        switch (action) {

            // Both memory reminders open the same ram_booster screen.
            case "anti.notification.ACTION_BOOST_MEMORY":
            case "anti.notification.ACTION_BOOST_LAGGING": {
                lanuchActivity(context, "ram_booster");
                break;
            }
            case "anti.notification.ACTION_CLEANER": {
                lanuchActivity(context, "clean");
                break;
            }
            case "anti.notification.ACTION_APP_LOCK": {
                lanuchActivity(context, "app_lock");
                break;
            }
            case "anti.notification.ACTION_SCAN_NOW": {
                lanuchActivity(context, "scan_virus");
                break;
            }
            case "anti.notification.ACTION_NOTIFY_ORGANIZER": {
                lanuchActivity(context, "notify_organizer");
                break;
            }
            case "anti.notification.ACTION_BATTERY_SAVER": {
                lanuchActivity(context, "battery_saver");
                break;
            }
        }
	}

    /**
     * The feature to open is carried as the extra's key, with the value true.
     */
    public static void lanuchActivity(Context context, String extraName) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(extraName, true);
        // NEW_TASK is needed to start an activity from a receiver's context; SINGLE_TOP delivers
        // to an existing top MainActivity instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // All launches share request code 0 and one target, so FLAG_UPDATE_CURRENT replaces the
        // previous extras with this one; a cancelled PendingIntent is only logged.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE).send();
            } else {
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT).send();
            }
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }
}
