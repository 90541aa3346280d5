/*
 * Robolectric tests for SettingActivity, reached from MainActivity by its settings button. The
 * first test picks Fahrenheit in the unit dialog and waits until CpuCoolerActivity shows its
 * temperature in that unit. The second turns the tools notification on and off. It builds the
 * notification service by hand, inflates the service's notification layout, and follows each
 * button's PendingIntent to its screen.
 */
package com.misavan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.misavan.R;
import com.misavan.module.battery.SavingBatteryActivity;
import com.misavan.module.cpucooler.ui.CpuCoolerActivity;
import com.misavan.module.junk.ui.JunkCleanActivity;
import com.misavan.module.memory.ui.ManageMemoryActivity;
import com.misavan.module.virus.ScanVirusActivity;
import com.misavan.service.NotificationUiService;
import com.misavan.utils.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Issue 13: the settings screen, reached from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private SettingActivity openSettings() {
        // Without the cleared flag, MainActivity would start the splash and the next started
        // intent would not be the settings screen.
        app.getSharedPreferences("App", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_setting).performClick();
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theUnitSwitchShowsFahrenheitOnTheCpuScreen() {
        SettingActivity settings = openSettings();
        // Celsius is shown until a unit is chosen.
        assertEquals("°C", ((TextView) settings.findViewById(R.id.tv_tem_unit)).getText().toString());
        settings.findViewById(R.id.ll_temperature_unit).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 1 of the dialog's list is Fahrenheit.
        shadowOf(dialog).clickOnItem(1);
        assertEquals("°F", ((TextView) settings.findViewById(R.id.tv_tem_unit)).getText().toString());
        // The chosen unit is kept under a preference key named by the unit itself, and the other
        // unit's key is cleared.
        assertTrue(SharedPref.check(app, "°F"));
        assertFalse(SharedPref.check(app, "°C"));

        ActivityController<CpuCoolerActivity> cpu = Robolectric.buildActivity(CpuCoolerActivity.class).setup();
        TextView temperature = cpu.get().findViewById(R.id.tv_temp_cpu_value);
        // The reading comes in after delayed work, so the looper's clock is moved on 100 ms at a
        // time until it ends in °F, for at most ten seconds of wall time.
        long end = System.currentTimeMillis() + 10000;
        while (!temperature.getText().toString().endsWith("°F") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        cpu.pause().stop();
        assertTrue(temperature.getText().toString(), temperature.getText().toString().endsWith("°F"));
    }

    @Test
    public void theToolsSwitchPostsTheNotificationWhoseButtonsOpenTheirScreens() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.sc_notice).performClick();
        // The switch only asks for the service to start. The shadow records that request without
        // running the service.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationUiService.class.getName(), start.getComponent().getClassName());
        assertTrue(SharedPref.check(app, "notification"));

        // The service is built from the recorded intent, and startCommand(0, 1) passes flags 0 and
        // start id 1, which leads it to post its foreground notification.
        NotificationUiService service = Robolectric.buildService(NotificationUiService.class, start)
                .create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Applying the RemoteViews inflates the layout and hooks up its click PendingIntents, so
        // performClick sends them.
        View tools = notification.contentView.apply(app, new FrameLayout(app));
        // Parallel arrays: button i must open screen i.
        int[] buttons = {R.id.ll_action_boost, R.id.ll_action_cpu, R.id.ll_action_battery, R.id.ll_action_virus, R.id.ll_action_clean};
        Class<?>[] screens = {ManageMemoryActivity.class, CpuCoolerActivity.class, SavingBatteryActivity.class,
                ScanVirusActivity.class, JunkCleanActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            tools.findViewById(buttons[i]).performClick();
            // Idling lets the sent PendingIntent start its activity before the start is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i].getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }

        // A second click turns the switch off, clears the key and stops the service.
        settings.findViewById(R.id.sc_notice).performClick();
        assertFalse(SharedPref.check(app, "notification"));
        assertEquals(NotificationUiService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }
}
