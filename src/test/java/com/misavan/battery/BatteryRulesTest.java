/*
 * Robolectric tests that pin down three battery saver rules. They check how capacity is worked out
 * from the charge counter or a fallback, when temperature is shown in Fahrenheit, and when
 * Optimize skips the scan results because the last run was under three minutes ago. Before each
 * test, the sticky battery broadcast is set through BatterySaverTest.sendBattery, so every read
 * sees the same values.
 */
package com.misavan.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;


import com.misavan.R;
import com.misavan.module.battery.BatteryUtils;
import com.misavan.module.battery.SavingBatteryActivity;
import com.misavan.ui.SafeResultActivity;
import com.misavan.utils.SharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the battery saver rests on: capacity, temperature unit, and the three-minute skip.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryRulesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Commits synchronously so the flag is stored before any activity reads the "App"
        // preferences.
        app.getSharedPreferences("App", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
        // Level 45 of scale 50 (90 %), 315 tenths of a degree (31.5 °C), 4187 mV, and 0 for
        // plugged, meaning not charging.
        BatterySaverTest.sendBattery(45, 50, 315, 4187, 0);
    }

    @Test
    public void capacityComesFromTheChargeCounterElseTheFallback() {
        // No charge counter is reported yet, so the fallback of 3000 is returned.
        assertEquals(3000, BatteryUtils.getBatteryCapacity(app));

        BatteryManager batteryManager = (BatteryManager) app.getSystemService(Context.BATTERY_SERVICE);
        // 2,000,000 µAh at 50 %
        shadowOf(batteryManager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER, 2000000);
        shadowOf(batteryManager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 50);
        // 2,000,000 µAh divided by 0.5 is 4,000,000 µAh, which is 4000 mAh.
        assertEquals(4000, BatteryUtils.getBatteryCapacity(app));
    }

    @Test
    public void temperatureInFahrenheitWhenChosen() {
        // Celsius is the default: 315 tenths gives 31.5.
        assertEquals("31.5", BatteryUtils.batteryTemperature(app));

        // Key and value are both "°F"; storing the pair switches the unit.
        SharedPref.putKey(app, "°F", "°F");
        // 31.5 × 9 / 5 + 32 = 88.7.
        assertEquals("88.7", BatteryUtils.batteryTemperature(app));
    }

    @Test
    public void optimizeGoesStraightToTheResultWithinThreeMinutes() {
        SavingBatteryActivity activity = BatterySaverTest.openFromCard();
        View results = activity.findViewById(R.id.battery_scan_results_layout);

        // The last run is stamped one minute ago, inside the window, so the tap goes straight to
        // the result screen and the results layout stays hidden.
        SharedPref.putKey(app, "time_line_battery", String.valueOf(System.currentTimeMillis() - 60000));
        activity.findViewById(R.id.tv_optimize).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SafeResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(View.GONE, results.getVisibility());

        // Four minutes ago is outside the window, so the tap starts nothing and shows the scan
        // results instead.
        SharedPref.putKey(app, "time_line_battery", String.valueOf(System.currentTimeMillis() - 4 * 60000));
        activity.findViewById(R.id.tv_optimize).performClick();
        // The earlier intent was already popped, so null means this tap launched no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, results.getVisibility());
    }
}
