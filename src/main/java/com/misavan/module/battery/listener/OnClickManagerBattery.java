/*
 * Click handlers for the quick toggles of a SavingBatteryActivity. Each handler reads and writes
 * the activity's public fields: its icon views, the system managers it holds, countBrightness,
 * isCheckLocation and writeSettingsToggle. Sync, lock-screen timeout, sound, Bluetooth, and Wi-Fi
 * below Q change state directly and repaint the icon pair to show the new state. GPS, mobile data,
 * airplane mode, and Wi-Fi from Q only open a system settings screen through
 * startActivityForResult, using request codes defined on the activity. Brightness and rotate need
 * the write-settings grant from M on. Both start the grant screen under REQUEST_WRITE_PERMISSION
 * and record the clicked view in writeSettingsToggle.
 */
package com.misavan.module.battery.listener;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.misavan.R;
import com.misavan.module.battery.BatteryUtils;
import com.misavan.module.battery.SavingBatteryActivity;
import com.misavan.utils.SharedPref;
import com.misavan.utils.Utils;

public class OnClickManagerBattery {
    /**
     * Opens the airplane mode settings with the literal request code 1, while the other listeners
     * use constants from SavingBatteryActivity.
     */
    public static class OnClickAirPlane implements View.OnClickListener {
        private SavingBatteryActivity activity;

        public OnClickAirPlane(SavingBatteryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
            activity.startActivityForResult(intent, 1);
        }
    }

    public static class OnClickWifi implements View.OnClickListener {
        private Context context;
        private SavingBatteryActivity activity;

        public OnClickWifi(Context context, SavingBatteryActivity activity) {
            this.context = context;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Below Q, WifiManager can switch Wi-Fi directly. From Q, setWifiEnabled no longer
            // works for ordinary apps, so the settings screen opens and its result comes back
            // under REQUEST_WIFI_SETTING.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (activity.wifiManager.isWifiEnabled()) {
                    activity.wifiManager.setWifiEnabled(false);
                    // The icons show the state after the switch: the plain icon on a blue circle
                    // once Wi-Fi is off, and the "on" pair once it is on.
                    activity.ivWifi.setImageDrawable(Utils.getDrawable(context, R.drawable.ic_wifi));

                    activity.ivBgWifi.setImageDrawable(Utils.getDrawable(context, R.drawable.bg_circle_blue));
                } else {
                    activity.wifiManager.setWifiEnabled(true);
                    activity.ivWifi.setImageDrawable(Utils.getDrawable(context, R.drawable.ic_wifi_on));

                    activity.ivBgWifi.setImageDrawable(Utils.getDrawable(context, R.drawable.ic_bg_battery_on));
                }
            } else {
                activity.startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), SavingBatteryActivity.REQUEST_WIFI_SETTING);
            }
        }
    }


    public static class OnClickGps implements View.OnClickListener {
        private Context context;
        private SavingBatteryActivity activity;

        public OnClickGps(Context context, SavingBatteryActivity activity) {
            this.context = context;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The app cannot switch GPS itself. It stores the current provider state in
            // isCheckLocation, paints the icons for that state before the user changes anything,
            // and then opens location settings under REQUEST_GPS_SETTING.
            activity.isCheckLocation = activity.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!activity.isCheckLocation) {
                activity.ivGps.setImageDrawable(Utils.getDrawable(context, R.drawable.ic_location));
                activity.ivBgGps.setImageDrawable(Utils.getDrawable(context, R.drawable.bg_circle_blue));
            } else {
                activity.ivGps.setImageDrawable(Utils.getDrawable(context, R.drawable.ic_location_on));
                activity.ivBgGps.setImageDrawable(Utils.getDrawable(context, R.drawable.ic_bg_battery_on));

            }
            activity.startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), SavingBatteryActivity.REQUEST_GPS_SETTING);
        }
    }


    public static class OnClickBluetooth implements View.OnClickListener {
        private Context context;
        private SavingBatteryActivity activity;

        public OnClickBluetooth(Context context, SavingBatteryActivity activity) {
            this.context = context;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {

            // The icons are set to the target state before enable or disable is called, and those
            // calls return before the adapter has finished changing state. A STATE_TURNING_OFF
            // adapter is switched back on. STATE_TURNING_ON matches no branch, so that click does
            // nothing.
            if (activity.bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                activity.ivBluetooth.setImageDrawable(Utils.getDrawable(context, R.drawable.ic_bluetooth));
                activity.ivBgBluetooth.setImageDrawable(Utils.getDrawable(context, R.drawable.bg_circle_blue));
                activity.bluetoothAdapter.disable();
            } else if (activity.bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                activity.ivBluetooth.setImageDrawable(Utils.getDrawable(context, R.drawable.ic_bluetooth_on));
                activity.ivBgBluetooth.setImageDrawable(Utils.getDrawable(context, R.drawable.ic_bg_battery_on));
                activity.bluetoothAdapter.enable();

            } else if (activity.bluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_OFF) {
                activity.ivBluetooth.setImageDrawable(Utils.getDrawable(context, R.drawable.ic_bluetooth_on));
                activity.ivBgBluetooth.setImageDrawable(Utils.getDrawable(context, R.drawable.ic_bg_battery_on));
                activity.bluetoothAdapter.enable();
            }
        }
    }

    public static class OnClickSync implements View.OnClickListener {
        Context context;
        SavingBatteryActivity activity;

        public OnClickSync(Context context, SavingBatteryActivity activity) {
            this.context = context;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // BatteryUtils holds the sync flag. Each click flips it and paints the icons for the
            // new value.
            if (!BatteryUtils.getSync()) {
                activity.ivSync.setImageResource(R.drawable.ic_sync_on);
                activity.ivBgSync.setImageDrawable(Utils.getDrawable(context, R.drawable.ic_bg_battery_on));
                BatteryUtils.setSync(true);
            } else {
                activity.ivSync.setImageResource(R.drawable.ic_sync);
                activity.ivBgSync.setImageDrawable(Utils.getDrawable(context, R.drawable.bg_circle_blue));
                BatteryUtils.setSync(false);
            }
        }
    }

    public static class OnClickBrightness implements View.OnClickListener {
        Context context;
        SavingBatteryActivity activity;

        public OnClickBrightness(Context context, SavingBatteryActivity activity) {
            this.context = context;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The brightness is changed only below M or when the write-settings grant exists. The
            // grant check after this block runs in either case.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(activity)) {
                activity.countBrightness++;
                // SharedPref keeps the original brightness. Here -1 means nothing has been saved
                // yet, so the system value is read and saved only once, and later dimming does not
                // overwrite this baseline.
                int value = SharedPref.getDefaultScreenBrightness(context);

                if (value == -1) {
                    try {
                        value = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                        SharedPref.putDefaultScreenBrightness(context, value);
                        Log.d("svsvsvfsv", value + "");
                    } catch (Settings.SettingNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                // countBrightness steps 1, 2 and then back to 0. If the saved value is 150, the
                // first click writes 50 to the system and sets the window to 0.5. The second click
                // writes 150, sets the window to 1.0 and resets the counter, so the third click
                // dims again.
                if (activity.countBrightness == 1) {
                    activity.ivBrightness.setImageResource(R.drawable.ic_brightness_medium);
                    activity.ivBgBrightNess.setImageResource(R.drawable.bg_circle_blue);
                    activity.windowAttributes.screenBrightness = 0.5F;
                    // The window attribute changes this activity's screen at once, while the
                    // Settings.System write sets the system brightness.
                    activity.getWindow().setAttributes(activity.windowAttributes);
                    Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value / 3);
                } else if (activity.countBrightness == 2) {
                    activity.countBrightness = 0;
                    activity.ivBrightness.setImageResource(R.drawable.ic_brightness_medium_on);
                    activity.ivBgBrightNess.setImageResource(R.drawable.ic_bg_battery_on);
                    activity.windowAttributes.screenBrightness = 1.0F;
                    activity.getWindow().setAttributes(activity.windowAttributes);
                    Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
                }
            }

            // The view is recorded before manageWriteSettings, which opens the grant screen only
            // when the permission is missing. When it is already granted, the call returns without
            // effect.
            activity.writeSettingsToggle = v;
            manageWriteSettings(activity);
        }
    }


    public static class OnClickLockScreen implements View.OnClickListener {
        Context context;
        SavingBatteryActivity activity;

        public OnClickLockScreen(Context context, SavingBatteryActivity activity) {
            this.context = context;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The timeout is read in milliseconds, and -1 is returned when the setting is absent.
            int currentTimeout = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
            activity.getResources().getColor(R.color.white);
            activity.ivLockScreen.setColorFilter(Color.WHITE);

            // Step to the next screen timeout
            switch (currentTimeout) {
                case 15000:
                    BatteryUtils.putTimeOut(activity, 30000);
                    activity.ivLockScreen.setImageResource(R.drawable.timeout_30s);
                    activity.ivLockScreen.setColorFilter(context.getResources().getColor(R.color.main_blue));
                    activity.ivBgTimeOut.setImageDrawable(Utils.getDrawable(context, R.drawable.ic_bg_battery_on));
                    break;
                case 30000:
                    BatteryUtils.putTimeOut(activity, 60000);
                    activity.ivLockScreen.setImageResource(R.drawable.timeout_1m);
                    activity.ivLockScreen.setColorFilter(context.getResources().getColor(R.color.main_blue));
                    activity.ivBgTimeOut.setImageDrawable(Utils.getDrawable(context, R.drawable.ic_bg_battery_on));
                    break;
                case 60000:
                    BatteryUtils.putTimeOut(activity, 120000);
                    activity.ivLockScreen.setImageResource(R.drawable.timeout_2m);
                    activity.ivLockScreen.setColorFilter(context.getResources().getColor(R.color.main_blue));
                    activity.ivBgTimeOut.setImageDrawable(Utils.getDrawable(context, R.drawable.ic_bg_battery_on));
                    break;
                case 120000:
                    BatteryUtils.putTimeOut(activity, 300000);
                    activity.ivLockScreen.setImageResource(R.drawable.timeout_5m);
                    activity.ivLockScreen.setColorFilter(context.getResources().getColor(R.color.main_blue));
                    activity.ivBgTimeOut.setImageDrawable(Utils.getDrawable(context, R.drawable.ic_bg_battery_on));
                    break;
                case 300000:
                    BatteryUtils.putTimeOut(activity, 600000);
                    activity.ivLockScreen.setImageResource(R.drawable.timeout_10m);
                    activity.ivLockScreen.setColorFilter(context.getResources().getColor(R.color.main_blue));
                    activity.ivBgTimeOut.setImageDrawable(Utils.getDrawable(context, R.drawable.ic_bg_battery_on));
                    break;

                default:
                    BatteryUtils.putTimeOut(activity, 15000);
                    activity.ivLockScreen.setImageResource(R.drawable.timeout_15s);
                    activity.ivLockScreen.setColorFilter(context.getResources().getColor(R.color.main_blue));
                    activity.ivBgTimeOut.setImageDrawable(Utils.getDrawable(context, R.drawable.ic_bg_battery_on));
                    break;
            }
        }
    }

    public static class OnClickSound implements View.OnClickListener {
        private Context context;
        private SavingBatteryActivity activity;

        public OnClickSound(Context context, SavingBatteryActivity activity) {
            this.context = context;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            NotificationManager notificationManager = (NotificationManager)
                    activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // From N, switching to or from silent needs Do Not Disturb access. Without it the
            // access screen opens and the ringer stays as it is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (!notificationManager.isNotificationPolicyAccessGranted()) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    activity.startActivity(intent);
                    for (int i = 0; i < 2; i++) {
                        Toast.makeText(activity, "To use this feature please turn on Access for Battery Saver", Toast.LENGTH_LONG).show();
                    }
                    // Returning here leaves the ringer mode unchanged, so the user has to tap
                    // again after granting access.
                    return;
                }
            }

            // The AudioManager is stored on the activity, so the activity's own code can use the
            // same instance.
            activity.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            int modeRinger = activity.audioManager.getRingerMode();

            // Cycle normal -> silent -> vibrate -> normal
            switch (modeRinger) {
                case AudioManager.RINGER_MODE_NORMAL:
                    // A ringer mode outside these three cases changes nothing. The icon shows the
                    // mode being switched to: muted on a blue circle for silent, and the "on"
                    // background for vibrate and normal.
                    activity.ivSound.setImageDrawable(Utils.getDrawable(context, R.drawable.ic_volume));
                    activity.ivBgSound.setImageDrawable(Utils.getDrawable(context, R.drawable.bg_circle_blue));
                    activity.audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    break;
                case AudioManager.RINGER_MODE_SILENT:
                    activity.ivSound.setImageDrawable(Utils.getDrawable(context, R.drawable.ic_volume_virber));
                    activity.ivBgSound.setImageDrawable(Utils.getDrawable(context, R.drawable.ic_bg_battery_on));
                    activity.audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    activity.ivSound.setImageDrawable(Utils.getDrawable(context, R.drawable.ic_volume_on));
                    activity.ivBgSound.setImageDrawable(Utils.getDrawable(context, R.drawable.ic_bg_battery_on));
                    activity.audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    break;

            }
        }
    }

    public static class OnClickData implements View.OnClickListener {
        private SavingBatteryActivity activity;

        public OnClickData(SavingBatteryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The app does not switch mobile data. It opens the roaming settings, and the result
            // comes back under REQUEST_MOBILE_DATA_SETTING.
            Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
            activity.startActivityForResult(intent, SavingBatteryActivity.REQUEST_MOBILE_DATA_SETTING);
        }
    }

    public static class OnClickRotate implements View.OnClickListener {
        private Context context;
        private SavingBatteryActivity activity;

        public OnClickRotate(Context context, SavingBatteryActivity activity) {
            this.context = context;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Below M there is no runtime grant for system settings, so the rotation changes at
            // once. From M it changes only once canWrite is true. Otherwise the grant screen opens
            // and this click makes no change.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                changeAutoRotateSetting();
            } else {
                if (!Settings.System.canWrite(activity)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    // No NEW_TASK flag: a new task would cancel the result at once, before the grant.
                    activity.writeSettingsToggle = v;
                    activity.startActivityForResult(intent, SavingBatteryActivity.REQUEST_WRITE_PERMISSION);
                } else {
                    changeAutoRotateSetting();
                }
            }
        }

        /**
         * The icons show the state after the change, so "enabled now" gets the off icon.
         * BatteryUtils receives the opposite of the state read before the change.
         */
        private void changeAutoRotateSetting() {
            boolean isEnableAutoRotate = BatteryUtils.isAutoRotateEnable(context);
            if (isEnableAutoRotate) {
                activity.ivRotate.setImageResource(R.drawable.ic_rotate);
                activity.ivBgRotate.setImageResource(R.drawable.bg_circle_blue);
            } else {
                activity.ivRotate.setImageResource(R.drawable.ic_rotate_on);
                activity.ivBgRotate.setImageResource(R.drawable.ic_bg_battery_on);
            }
            BatteryUtils.changeAutoRotateSetting(context, !isEnableAutoRotate);
        }
    }

    /**
     * Permission prompt shared with rotate, using the same request code REQUEST_WRITE_PERMISSION. It does nothing
     * below M or when the permission is already granted.
     */
    private static void manageWriteSettings(SavingBatteryActivity activity) {
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion < Build.VERSION_CODES.M) {
            return;
        }
        // Unlike the rotate path, this method does not set writeSettingsToggle. The brightness
        // click sets it before calling here.
        if (!Settings.System.canWrite(activity)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, SavingBatteryActivity.REQUEST_WRITE_PERMISSION);
        }
    }
}
