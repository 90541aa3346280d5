/*
 * Robolectric tests that drive the battery saver the way a user does, starting from the battery
 * card on the main screen. sendBattery sets the sticky battery broadcast that the screens read.
 * openFromCard clicks the card, builds SavingBatteryActivity from the intent the click started,
 * and waits through idleUntil until the scan view is visible. idleUntil alternates simulated
 * main-looper time with short real sleeps. The tests cover the readings shown, hibernating the
 * ticked apps, the setting toggles, and the device information screen. BatteryRulesTest reuses
 * sendBattery and openFromCard, which is why both are static and package-private.
 */
package com.misavan.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.misavan.R;
import com.misavan.db.MemoryHelper;
import com.misavan.module.battery.ActivityDeviceInformation;
import com.misavan.module.battery.SavingBatteryActivity;
import com.misavan.module.memory.model.MemoryBean;
import com.misavan.ui.MainActivity;
import com.misavan.ui.SafeResultActivity;
import com.misavan.widget.CleanAlphaIconView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * The battery saver's jobs, each started from the main screen's battery_saver card.
 */
@RunWith(RobolectricTestRunner.class)
public class BatterySaverTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Committed synchronously so the flag is stored before MainActivity is built.
        app.getSharedPreferences("App", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
        // 90 of 100 (90 %), 31.5 °C, 4187 mV, charging over USB.
        sendBattery(90, 100, 315, 4187, BatteryManager.BATTERY_PLUGGED_USB);
    }

    /**
     * Temperature is in tenths of a degree Celsius and voltage in millivolts, as BatteryManager
     * reports them; health, status and technology are fixed at good, charging and Li-ion.
     */
    static void sendBattery(int level, int scale, int tempTenths, int milliVolts, int plugged) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, tempTenths)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, milliVolts)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
        // Because the broadcast is sticky, receivers registered later still get it, and calling
        // this again replaces the earlier values, as informationScreenShowsDeviceAndBatteryValues
        // does mid-test.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
    }

    /** Taps the battery saver card of the main screen and opens the screen it asks for, scan done. */
    static SavingBatteryActivity openFromCard() {
        Context app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup cards = main.findViewById(R.id.ll_list_function);
        // Every card's title is compared with the battery label and the matching card is clicked;
        // if none matches, no intent is queued and the next lines fail with a null intent.
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            TextView title = card.findViewById(R.id.tv_virus_title);
            if (title.getText().toString().equals(app.getString(R.string.commonfun_item_battery))) {
                card.performClick();
            }
        }
        // Pops the intent queued by the card click.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SavingBatteryActivity.class.getName(), intent.getComponent().getClassName());
        // Passing the card's intent lets the activity see whatever extras the card put on it;
        // setup runs create, start and resume.
        SavingBatteryActivity activity = Robolectric.buildActivity(SavingBatteryActivity.class, intent).setup().get();
        // The scan runs off the main thread, so the visibility of sv_battery is used as the sign
        // it has finished before returning.
        idleUntil(() -> activity.findViewById(R.id.sv_battery).getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * A single-method interface, so callers can pass lambdas; idleUntil evaluates it repeatedly.
     */
    interface Condition {
        boolean met();
    }

    /** Runs the main looper (and lets the scan's worker threads run) until the condition holds. */
    static void idleUntil(Condition condition) {
        // At most 100 rounds, each with 200 ms of looper time and 20 ms of real sleep, so at most
        // 20 s of simulated time and about 2 s of wall-clock sleep; the real sleep matters because
        // idleFor only advances the simulated clock.
        for (int i = 0; i < 100 && !condition.met(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // An interrupt is swallowed and the loop carries on.
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
        // Checked once more after the loop, so a condition first met in the last round still
        // passes.
        assertTrue("timed out", condition.met());
    }

    /**
     * Returns the resource id the drawable was created from, so icons can be compared with
     * R.drawable ids.
     */
    static int resOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsLevelTemperatureAndVoltage() {
        SavingBatteryActivity activity = openFromCard();

        // Level 90 of scale 100 is shown as "90".
        assertEquals("90", ((TextView) activity.findViewById(R.id.tv_battery_percent)).getText().toString());
        assertEquals("31.5", ((TextView) activity.findViewById(R.id.tv_battery_temp_value)).getText().toString());
        // 4187 mV is shown cut to one decimal, "4.1", while the information screen rounds it to
        // "4.2".
        assertEquals("4.1", ((TextView) activity.findViewById(R.id.tv_battery_von_value)).getText().toString());
    }

    @Test
    public void hibernateRemovesTheTickedAppsAndOpensTheResult() throws Exception {
        // Both packages get fresh usage stats, so both show as recently running apps.
        installRunningApp("com.example.alpha", "Alpha");
        installRunningApp("com.example.beta", "Beta");
        SavingBatteryActivity activity = openFromCard();
        View results = activity.findViewById(R.id.battery_scan_results_layout);

        // With no recent run stamp, Optimize shows the results list instead of starting another
        // screen.
        activity.findViewById(R.id.tv_optimize).performClick();
        assertEquals(View.VISIBLE, results.getVisibility());
        // lets the grid lay out its cells
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TextView count = results.findViewById(R.id.tv_count_selected_apps);
        // Both apps start ticked, so the count reads 2.
        assertEquals(app.getString(R.string.white_app_num, 2), count.getText().toString());
        // select-all off and on again: the count follows
        results.findViewById(R.id.cb_select_all).performClick();
        assertEquals(app.getString(R.string.white_app_num, 0), count.getText().toString());
        results.findViewById(R.id.cb_select_all).performClick();
        assertEquals(app.getString(R.string.white_app_num, 2), count.getText().toString());
        // Lets the grid rebind its cells after select-all before a cell is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Unticking Beta leaves only Alpha ticked.
        cellOf(results, "Beta").performClick();
        assertEquals(app.getString(R.string.white_app_num, 1), count.getText().toString());

        // The hibernate button is found by its label text.
        findText(results, app.getString(R.string.has_sleep_app)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // Only the ticked Alpha is removed from the background list; the unticked Beta stays.
        List<MemoryBean> left = new MemoryHelper(app).getAllAppRunBackground(app);
        assertEquals(1, left.size());
        assertEquals("com.example.beta", left.get(0).packageName);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.battery_close_app_layout).getVisibility());
        // The animation draws one icon, matching the one app put to sleep.
        assertEquals(1, iconsShown(activity));

        ShadowActivity shadow = shadowOf(activity);
        // The result screen starts only after the animation, so the test waits; peek leaves the
        // intent queued for the next line.
        idleUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent result = shadow.getNextStartedActivity();
        assertEquals(SafeResultActivity.class.getName(), result.getComponent().getClassName());
        // The extra's key and value are both "battery_saver".
        assertEquals("battery_saver", result.getStringExtra("battery_saver"));
    }

    @Test
    public void togglesChangeTheirSettingAndIcon() {
        // Wi-Fi off and a 1-minute (60000 ms) screen timeout are set before the screen opens, so
        // the icons start from these states.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        SavingBatteryActivity activity = openFromCard();
        ShadowActivity shadow = shadowOf(activity);

        // Wi-Fi: from Android 10 the Wi-Fi settings screen opens; on return the icon follows the state
        assertEquals(R.drawable.ic_wifi, resOf(activity.ivWifi));
        // The Wi-Fi tap is started for a result, so the screen refreshes when it returns.
        activity.findViewById(R.id.fl_wifi).performClick();
        ShadowActivity.IntentForResult wifiScreen = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, wifiScreen.intent.getAction());
        // Wi-Fi is turned on while the settings screen is open; even a cancelled result then
        // updates both icons, which shows the state is read again rather than taken from the
        // result code.
        wifi.setWifiEnabled(true);
        shadow.receiveResult(wifiScreen.intent, Activity.RESULT_CANCELED, null);
        assertEquals(R.drawable.ic_wifi_on, resOf(activity.ivWifi));
        assertEquals(R.drawable.ic_bg_battery_on, resOf(activity.ivBgWifi));

        // Screen timeout: 1 min steps to 2 min
        activity.findViewById(R.id.fl_lock_screen).performClick();
        // 60000 ms steps to 120000 ms.
        assertEquals(120000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertEquals(R.drawable.timeout_2m, resOf(activity.ivLockScreen));

        // GPS off: the location settings open once
        shadowOf(activity.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        activity.findViewById(R.id.fl_gps).performClick();
        // The first queued launch for a result must carry the GPS request code.
        assertEquals(SavingBatteryActivity.REQUEST_GPS_SETTING, shadow.getNextStartedActivityForResult().requestCode);
        ShadowActivity.IntentForResult earlier = shadow.getNextStartedActivityForResult();
        // Any further queued launch must not be another location settings screen, so the tap opens
        // it only once.
        assertTrue(earlier == null || !Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(earlier.intent.getAction()));

        // Sound on Android 7.0 without Do Not Disturb access: the access screen opens, the ringer stays
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to Android 7.0 only for this tap; the finally block restores it even
        // if the click throws, so later steps and tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N);
        try {
            activity.findViewById(R.id.fl_sound).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The access screen is started without a result, so it is read from the plain
        // started-activity queue.
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadow.getNextStartedActivity().getAction());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());

        // Rotation without write-settings access: the grant screen opens, and the tap goes ahead after the grant
        assertEquals(R.drawable.ic_rotate, resOf(activity.ivRotate));
        // Write-settings access is denied so the rotation tap must ask for it.
        setWriteSettings(AppOpsManager.MODE_ERRORED);
        activity.findViewById(R.id.fl_rotate).performClick();
        ShadowActivity.IntentForResult grant = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, grant.intent.getAction());
        assertEquals(SavingBatteryActivity.REQUEST_WRITE_PERMISSION, grant.requestCode);
        // The launch must not carry FLAG_ACTIVITY_NEW_TASK, because with that flag
        // startActivityForResult returns a cancel at once instead of waiting for the user.
        assertEquals(0, grant.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        setWriteSettings(AppOpsManager.MODE_ALLOWED);
        // Access is granted before the result arrives; on return the pending tap is carried out,
        // turning rotation on and swapping the icon.
        shadow.receiveResult(grant.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
        assertEquals(R.drawable.ic_rotate_on, resOf(activity.ivRotate));
    }

    @Test
    public void informationScreenShowsDeviceAndBatteryValues() throws Exception {
        // Manufacturer and model are joined with a space on the information screen.
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setModel("Pixel 7");
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 3 × 1,073,741,824 / 2 = 1,610,612,736 bytes, shown as "1.5 GB".
        memoryInfo.totalMem = 3L * 1073741824 / 2;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Camera "0" at 4000 × 3000 = 12,000,000 pixels is expected as the rear value "12.0";
        // camera "1" at 2000 × 1500 = 3,000,000 pixels as the front value "3.0".
        shadowOf(cameras).addCamera("0", camera(4000, 3000));
        shadowOf(cameras).addCamera("1", camera(2000, 1500));
        SavingBatteryActivity saver = openFromCard();

        saver.findViewById(R.id.fl_battery_info_more).performClick();
        Intent intent = shadowOf(saver).getNextStartedActivity();
        assertEquals(ActivityDeviceInformation.class.getName(), intent.getComponent().getClassName());
        ActivityDeviceInformation info = Robolectric.buildActivity(ActivityDeviceInformation.class, intent).setup().get();
        // Two seconds of looper time let the screen's queued work fill in the values.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals("Google Pixel 7", text(info, R.id.tv_device_model_value));
        assertEquals("1.5 GB", text(info, R.id.tv_ram_value));
        // Trimmed so padding around the number doesn't matter.
        assertEquals("12.0", text(info, R.id.tv_rear_camera_value).trim());
        assertEquals("3.0", text(info, R.id.tv_front_camera_value).trim());
        assertEquals("90%", text(info, R.id.tv_battery_level_value));
        // The same 4187 mV is rounded here to "4.2".
        assertEquals("4.2", text(info, R.id.tv_voltage));
        assertEquals(app.getString(R.string.bd_battery_health_good), text(info, R.id.tv_health));
        assertEquals("Li-ion", text(info, R.id.tv_battery_type));
        // Plugged over USB selects the USB charging text.
        assertEquals(app.getString(R.string.pc_usb_charging), text(info, R.id.tv_charging_status));
        // 31.5 °C is shown without its fraction, as 31.
        assertEquals("31°C", text(info, R.id.tv_temp_battery_value));

        // a battery that reports no voltage
        sendBattery(90, 100, 315, 0, 0);
        // Idling lets the screen pick up the replaced sticky broadcast: 0 mV shows as "0.0", and
        // plugged 0 selects the uncharged text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("0.0", text(info, R.id.tv_voltage));
        assertEquals(app.getString(R.string.pc_battery_un_charged), text(info, R.id.tv_charging_status));
    }

    @Test
    public void informationScreenOpensWithOneCameraOrNone() {
        // First pass runs with no camera; the second adds camera "0", which stays registered for
        // the rest of the test.
        for (int cameras = 0; cameras < 2; cameras++) {
            if (cameras == 1) {
                shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", camera(4000, 3000));
            }
            // Each pass goes through the card again, so every pass builds a fresh main screen and
            // saver.
            SavingBatteryActivity saver = openFromCard();
            saver.findViewById(R.id.fl_battery_info_more).performClick();
            ActivityDeviceInformation info = Robolectric.buildActivity(ActivityDeviceInformation.class,
                    shadowOf(saver).getNextStartedActivity()).setup().get();
            // the camera texts stay as laid out
            assertEquals("", text(info, R.id.tv_front_camera_value));
            // Only the construction without an exception and the untouched texts are checked here.
            assertEquals("", text(info, R.id.tv_rear_camera_value));
        }
    }

    /**
     * Sets the app op for this app's uid and package, which decides whether the rotation tap asks
     * for the grant screen first.
     */
    private void setWriteSettings(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    /**
     * setLastTimeUsed subtracts the label length, so Alpha was used 5 ms ago and Beta 4 ms ago,
     * giving each app a distinct time; usage covers the last 10 minutes, with 1 minute in the
     * foreground.
     */
    private void installRunningApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        long now = System.currentTimeMillis();
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                        .setFirstTimeStamp(now - 600000).setLastTimeStamp(now)
                        .setLastTimeUsed(now - label.length()).setTotalTimeInForeground(60000).build());
    }

    /**
     * Only the pixel array size is set; the information screen derives the megapixel values from
     * it.
     */
    private static CameraCharacteristics camera(int width, int height) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE, new Size(width, height));
        return characteristics;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Searches the first RecyclerView under results; only laid-out children are checked, which is
     * why the tests idle before calling this, and the clickable ll_app part of the matching cell
     * is returned.
     */
    private static View cellOf(View results, String label) {
        RecyclerView list = find(results, RecyclerView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            View cell = list.getChildAt(i);
            if (((TextView) cell.findViewById(R.id.tv_virus_name)).getText().toString().equals(label)) {
                return cell.findViewById(R.id.ll_app);
            }
        }
        // Fails the test with the label when no laid-out cell matches.
        throw new AssertionError("no cell " + label);
    }

    /**
     * Depth-first in child order; returns the first view whose whole text matches exactly, or
     * null.
     */
    private static View findText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Checks the root itself first, then searches depth-first in child order; returns null if
     * nothing matches.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** How many app icons the hibernate animation draws. */
    private static int iconsShown(Activity activity) throws Exception {
        CleanAlphaIconView view = find(activity.findViewById(R.id.battery_close_app_layout), CleanAlphaIconView.class);
        // Reads the private "icons" list by reflection, so this ties the test to that field's name
        // and its List type.
        Field icons = CleanAlphaIconView.class.getDeclaredField("icons");
        icons.setAccessible(true);
        return ((List<?>) icons.get(view)).size();
    }
}
