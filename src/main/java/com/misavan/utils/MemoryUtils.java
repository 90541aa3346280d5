/*
 * Memory and size helpers. They hold an API-level check, a byte count to number-and-unit
 * formatter, and the status bar height read from the platform dimension. They also give available
 * RAM from ActivityManager and total RAM from the first line of /proc/meminfo.
 */
package com.misavan.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;

public class MemoryUtils {

    public boolean checkVersionApi(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return true;
        }
        return false;
    }

    /**
     * Returns {number, unit}, dividing by the largest power of 1024 that fits and keeping one
     * decimal: 1536 gives {"1.5", "KB"} and 3221225472 gives {"3.0", "GB"}. String.format uses the
     * default locale, so the decimal mark may be a comma.
     */
    public String[] setUpDifferentSize(long size){
        String[] arr = new String[2];
        if(size < 0)   {
            arr[0] = "0";
            arr[1] = "1";
            return arr;
        }
        if(size < 1024L){
            arr[0] = String.valueOf(size);
            arr[1] = "B";
        } else if(size < 1048576L) {
            double n = Double.valueOf(size) / 1024;
            arr[0] = String.format("%.1f", n);
            arr[1] = "KB";
        } else if(size < 1073741824L) {
            double n = Double.valueOf(size) / 1048576;
            arr[0] = String.format("%.1f", n);
            arr[1] = "MB";
        } else {
            double n = Double.valueOf(size) / 1073741824;
            arr[0] = String.format("%.1f", n);
            arr[1] = "GB";
        }
        return arr;
    }

    public int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0
        // when it is missing, and then 0 pixels is returned.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static long getSizeMemoryCurrent(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // availMem is the memory available to the system now, in bytes.
        return memoryInfo.availMem;
    }

    public static long getSizeMemoryTotal(Context context) {
        long totalMemory = 0;
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
            // The first line of /proc/meminfo reads "MemTotal: <n> kB"; splitting on whitespace
            // puts n at index 1.
            totalMemory = Integer.valueOf(reader.readLine().split("\\s+")[1]);
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Converts kB to bytes; if reading failed, totalMemory is still 0 and 0 is returned.
        return totalMemory * 1024;
    }

}
