package com.misavan.module.battery;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.TextView;

import com.misavan.utils.SharedPref;

import java.text.DecimalFormat;

/**
 * Static helpers that read device, display, storage, battery, camera and system-setting facts.
 */
public class BatteryUtils {
    /**
     * get model of device
     *
     * @return string string model of device
     */
    public static String getModelDevice() {
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        // Avoids repeating the manufacturer when the model already starts with it. "abc" plus "ABC
        // X1" gives "ABC X1", while "abc" plus "X1" gives "Abc X1".
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character. Null or empty input returns "".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * get memory total size of device
     *
     * @param context context
     * @return total memory size in bytes
     */
    public static long getMemory(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // If the service is missing, totalMem stays at the 0 of a fresh MemoryInfo.
        if (activityManager != null) {
            activityManager.getMemoryInfo(mi);
        }
        return mi.totalMem;
    }

    /**
     * get storage total size of device
     *
     * @return total storage size in bytes
     */
    public static long getStorageSize() {
        // Total size, not free space. Any exception returns 0.
        try {
            long availableSpace;
            StatFs fs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            // Both factors are cast to long before multiplying. 30,000,000 blocks × 4096 bytes
            // would overflow an int.
            availableSpace = (long) fs.getBlockCount() * (long) fs.getBlockSize();
            // Emulated external storage lives on the data partition, so it is only added when it
            // is a separate volume.
            if (!Environment.isExternalStorageEmulated()) {
                fs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
                availableSpace += (long) fs.getBlockCount() * (long) fs.getBlockSize();
            }
            return availableSpace;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * get screen resolution of device
     *
     * @param activity activity
     * @return string screen resolution device
     */
    public static String getScreenResolution(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        // Height comes first, e.g. "2340x1080".
        return String.valueOf(height) + "x" + String.valueOf(width);
    }

    /**
     * get screen size device
     *
     * @param activity activity
     * @return string size
     */
    public static String getScreenSizeInches(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        int screenWidthPixels = displayMetrics.widthPixels;
        int screenHeightPixels = displayMetrics.heightPixels;

        // includes window decorations (statusbar bar/menu bar)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            try {
                screenWidthPixels = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                screenHeightPixels = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Exception ignored) {
            }

        // includes window decorations (statusbar bar/menu bar)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                screenWidthPixels = realSize.x;
                screenHeightPixels = realSize.y;
            } catch (Exception ignored) {
            }

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Pixels divided by dpi give inches per side, and the diagonal follows. 1080/400 = 2.7 and
        // 2340/400 = 5.85 give about 6.44, formatted as "6.4".
        double diagonalInches = Math.sqrt(Math.pow(screenWidthPixels / metrics.xdpi, 2) + Math.pow(screenHeightPixels / metrics.ydpi, 2));
        Log.d("debug", "Screen inches : " + diagonalInches);
        DecimalFormat df = new DecimalFormat("#.#");

        return df.format(diagonalInches);
    }


    /**
     * get battery level
     *
     * @param context context
     * @return float
     */
    public static float getBatteryLevel(Context context) {
        // A null receiver only returns the current sticky intent and registers nothing.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // fall back to 50% when level or scale is missing
        if (level == -1 || scale == -1) {
            return 50.0f;
        }

        // For example, level 45 on a scale of 50 gives 90.0.
        return ((float) level / (float) scale) * 100.0f;
    }

    /**
     * get battery temperature
     *
     * @param context context
     * @return string
     */
    public static String batteryTemperature(Context context) {
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int temp = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);

        // Tenths of a degree: 315 becomes 31.5 °C.
        float tempCelsius = temp / 10f;
        if (SharedPref.check(context, "°F")) {
            tempCelsius = SharedPref.convertCelciusToFahrenheit(tempCelsius);
            DecimalFormat df = new DecimalFormat("#.#");
            df.format(tempCelsius);
        }
        DecimalFormat df = new DecimalFormat("#.#");
        return df.format(tempCelsius);
    }

    /**
     * get battery voltage
     *
     * @param context context
     * @return string
     */
    public static String getVoltage(Context context) {
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int voltage = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
        // The integer division drops digits before scaling. 4187 mV gives 41, then 4.1. A missing
        // extra (-1) gives 0.0.
        return String.valueOf((float) (voltage / 100) / 10);
    }

    /**
     * get capacity battery
     *
     * @param context context
     * @return battery mAh
     */
    public static int getBatteryCapacity(Context context) {
        // Tries PowerProfile first and accepts it only above 1000. It then derives capacity from
        // the charge counter and percentage, and otherwise returns 3000.
        Object powerProfile = null;
        double batteryCapacity = 3000;

        // get capacity from the internal PowerProfile via reflection
        try {
            powerProfile = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class)
                    .newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If construction failed, powerProfile is null and this call throws into the catch below.
        try {
            batteryCapacity = (double) Class
                    .forName("com.android.internal.os.PowerProfile")
                    .getMethod("getAveragePower", java.lang.String.class)
                    .invoke(powerProfile, "battery.capacity");
            if (batteryCapacity > 1000) {
                return (int) batteryCapacity;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // get capacity by framework android
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager mBatteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            if (mBatteryManager != null) {
                double chargeCounter = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
                double capacity = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

                if (chargeCounter > 1.0 && capacity != Integer.MIN_VALUE) {
                    // The charge counter is in µAh. 2,400,000 / 80 % = 30,000, and dividing by 10
                    // gives 3000 mAh.
                    batteryCapacity = chargeCounter / capacity;
                    return ((int) batteryCapacity / 10);
                }
            }
        }
        return 3000;
    }

    /**
     * get resolution of front camera device
     *
     * @param context context
     * @return string resolution front camera device
     * @throws CameraAccessException accessException
     */
    public static String getCamerasFront(Context context) throws CameraAccessException {
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

        // Takes index 1 as the front camera and index 0 as the rear one. This requires at least
        // two camera ids.
        CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraManager.getCameraIdList()[1]);

        return calculateMegaPixel(characteristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE).getWidth(),
                characteristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE).getHeight()) + "\n";

    }

    /**
     * get resolution of rear camera device
     *
     * @param context context
     * @return string resolution rear camera device
     * @throws CameraAccessException accessException
     */
    public static String getCamerasRear(Context context) throws CameraAccessException {
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

        CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraManager.getCameraIdList()[0]);

        return calculateMegaPixel(characteristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE).getWidth(),
                characteristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE).getHeight()) + "\n";

    }

    public static float calculateMegaPixel(int width, int height) {
        // Megapixels rounded to one decimal: 4000 × 3000 = 12,000,000 gives 12.0.
        return Math.round((width * height) / 100000f) / 10f;
    }

    /**
     * determine the memory or data
     *
     * @param bytes    bytes
     * @param textView textView
     */
    public static void checkTypeByte(long bytes, TextView textView) {
        // Negative sizes are shown as 0 B.
        if (bytes < 0)
            bytes = 0;

        if (bytes < 1024) {
            textView.setText(bytes + " B");
        } else if (bytes < 1048576) {
            // The division keeps the fraction. For example, 1,610,612,736 bytes shows as 1.5 GB.
            double value = (bytes / 1024.0);
            textView.setText(String.format("%.1f", value) + " KB");
        } else if (bytes < 1073741824) {
            double value = (bytes / 1048576.0);
            textView.setText(String.format("%.1f", value) + " MB");
        } else {
            double value = (bytes / 1073741824.0);
            textView.setText(String.format("%.1f", value) + " GB");
        }
    }

    /**
     * change screen off timeout
     *
     * @param context     activity context
     * @param timeOutTime screen off timeout value
     */
    public static void putTimeOut(Context context, int timeOutTime) {
        // Writing Settings.System needs the WRITE_SETTINGS permission. The value is in
        // milliseconds.
        android.provider.Settings.System.putInt(context.getContentResolver(),
                android.provider.Settings.System.SCREEN_OFF_TIMEOUT,
                timeOutTime);
    }

    public static boolean getSync() {
        return ContentResolver.getMasterSyncAutomatically();
    }

    public static void setSync(boolean isSync) {
        ContentResolver.setMasterSyncAutomatically(isSync);
    }

    /**
     * is rotation enable
     *
     * @param context context
     * @return true if the auto rotate setting is 1, false otherwise
     */
    public static boolean isAutoRotateEnable(Context context) {
        // A missing setting leaves 0, which makes the method return false.
        int autoRotateOn = 0;
        try {
            autoRotateOn = android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION);
        } catch (android.provider.Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        Log.d("rotateeee", "auto rotate " + autoRotateOn);

        return autoRotateOn == 1;
    }

    /**
     * set auto rotate setting on/off
     *
     * @param isEnable is on/off setting auto rotate
     */
    public static void changeAutoRotateSetting(Context context, boolean isEnable) {
        // 1 turns auto-rotate on and 0 turns it off.
        android.provider.Settings.System.putInt(context.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, isEnable ? 1 : 0);
    }

    /**
     * check state network
     *
     * @param context context
     * @return true if wifi is connection
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectionManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi.isConnected();
    }
}
