/*
 * Robolectric tests for the reminders: starting MainActivity sets a repeating alarm, and each
 * firing of it makes RemindReceiver post the next reminder of a rotation. A tapped reminder
 * reopens MainActivity, which goes on to the tool. The switches in NoticeActivity stop the posting
 * but not the rotation. Reminders are read back by their icon's drawable id, which the tests use
 * as the notification id.
 */
package com.misavan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.misavan.R;
import com.misavan.module.memory.ui.ManageMemoryActivity;
import com.misavan.service.receive.RemindReceiver;
import com.misavan.utils.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** Issue 13: reminders scheduled by the start, switched in NoticeActivity, opened through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * Notification ids the tests expect: the RAM-booster reminder is posted under this icon's
     * resource id, and the junk-cleaner reminder under the next one.
     */
    private static final int LAGGING = R.drawable.ic_icon_memory_booster;
    private static final int CLEANER = R.drawable.icon_junk_clean_blue;

    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notices =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    private MainActivity startMain() {
        // The first-run flag is cleared so that MainActivity itself starts and schedules the
        // reminder alarm, rather than the splash.
        app.getSharedPreferences("App", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Fires the alarm the start set, as the system does. */
    private void fireReminderAlarm() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // peek leaves the alarm scheduled, so each call fires the same repeating alarm again.
        // Idling the looper then delivers its broadcast to the receiver.
        alarms.peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aReminderPostsAndItsTapOpensTheRamBooster() throws Exception {
        startMain();
        fireReminderAlarm();
        Notification reminder = notices.getNotification(LAGGING);
        assertNotNull(reminder);

        // The reminder's intent is started from the application, so the application's shadow
        // records it rather than an activity's.
        reminder.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent toMain = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // That intent, extras and all, is given to a fresh MainActivity, which forwards it to the
        // RAM booster.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        assertEquals(ManageMemoryActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noReminderPostsWithItsSwitchOff() throws Exception {
        MainActivity main = startMain();
        // The notice screen is reached as a user would reach it: main screen, settings, notices.
        main.findViewById(R.id.tv_setting).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.ll_notice).performClick();
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // These two switches turn off the lagging and the cleaner reminders.
        notice.findViewById(R.id.switch_memory).performClick();
        notice.findViewById(R.id.switch_cache).performClick();

        // Two firings, one for each reminder kind in the rotation.
        fireReminderAlarm();
        fireReminderAlarm();
        assertEquals(0, notices.size());
        // The rotation still moves on: lagging, cleaner, then lagging again is due.
        assertEquals(2, new SharedPref().getNotificationTool(app, 0));
    }

    @Test
    public void theStartSchedulesTheRotationInexactlyAndItCycles() throws Exception {
        // The time is taken before the start, so the lower bound on the first trigger holds
        // whenever the start schedules it.
        long before = SystemClock.elapsedRealtime();
        startMain();
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // It repeats every four hours, and the first firing comes no sooner than four hours after
        // the start.
        assertEquals(AlarmManager.INTERVAL_HOUR * 4, alarm.getIntervalMs());
        assertTrue(alarm.getTriggerAtMs() >= before + AlarmManager.INTERVAL_HOUR * 4);
        assertEquals(RemindReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // The rotation over four firings is lagging, cleaner, lagging, lagging.
        int[] expected = {LAGGING, CLEANER, LAGGING, LAGGING};
        for (int i = 0; i < expected.length; i++) {
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            fireReminderAlarm();
            assertEquals(1, notices.size());
            assertNotNull("reminder " + i, notices.getNotification(expected[i]));
        }
        // The last firing was lagging and the notices were cleared just before it, so no cleaner
        // reminder is left.
        assertNull(notices.getNotification(CLEANER));
        // Each post records its time for RemindEnum.checkTime.
        assertTrue(SharedPref.getKeyLong(app, "remind_last_time_show_boost_lagging") > 0);
        assertTrue(SharedPref.getKeyLong(app, "remind_last_time_show_cleanner") > 0);
    }
}
