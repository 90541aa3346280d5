/*
 * On boot completion, schedules a repeating wake-up alarm that broadcasts to AppReceiver, so the
 * installed-app count keeps being compared after a restart.
 */
package com.misavan.service.receive;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class BoostReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        if (android.content.Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(intent.getAction())) {
            try {
                AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent alarmIntent = new Intent(context, AppReceiver.class);

                PendingIntent alarmPending;

                alarmPending =  PendingIntent.getBroadcast(context, 0,
                        alarmIntent, 0);

                // The first alarm is due at once; the elapsed-time clock also counts time spent
                // asleep.
                long startAlarm = SystemClock.elapsedRealtime();
                // (1000 * 2) * 3 = 6000 ms; setInexactRepeating lets the system shift and batch
                // deliveries, so the real spacing can differ.
                long dtInterval = (1000 * 2) * 3;

                alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, startAlarm, dtInterval, alarmPending);

            } catch (Exception e) {
                // Any failure while scheduling is only logged, and no alarm is set for this boot.
                e.printStackTrace();
            }
        }
    }
}
