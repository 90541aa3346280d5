package com.misavan.module.cpucooler.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * CPU readings from the kernel's text files: /sys for cores, clocks and thermal zones, /proc for
 * the chip name and the load. Clocks in those files are in kHz, temperatures in degrees or
 * millidegrees.
 */
public class CpuUtils {

    /**
     * Folders the readings come from; tests point them at their own copies.
     */
    public static String CPU_DIR = "/sys/devices/system/cpu/";
    public static String THERMAL_DIR = "/sys/class/thermal/";
    public static String PROC_DIR = "/proc/";

    /**
     * Last /proc/stat sample, so each load reading covers the time since the one before.
     */
    private static long lastTotal, lastIdle;

    private static List<String> readLines(String path) {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            // unreadable (absent, or closed to apps on newer releases): no lines
        }
        return lines;
    }

    private static long readLong(String path) {
        List<String> lines = readLines(path);
        try {
            return Long.parseLong(lines.get(0).trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * A clock file of one core, in kHz, or -1 when the core is offline or the file unreadable.
     */
    private static long readFreq(int core, String name) {
        return readLong(CPU_DIR + "cpu" + core + "/cpufreq/" + name);
    }

    public static String getNumCores() {
        File[] cores = new File(CPU_DIR).listFiles((dir, name) -> name.matches("cpu[0-9]+"));
        if (cores == null || cores.length == 0) {
            return String.valueOf(Runtime.getRuntime().availableProcessors());
        }
        return String.valueOf(cores.length);
    }

    /**
     * e.g. "300 MHz - 2400 MHz" from the first core's cpuinfo_min_freq and cpuinfo_max_freq.
     */
    public static String getMinMaxClockRange() {
        long min = readFreq(0, "cpuinfo_min_freq");
        long max = readFreq(0, "cpuinfo_max_freq");
        if (min < 0 || max < 0) {
            return "N/A";
        }
        return min / 1000 + " MHz - " + max / 1000 + " MHz";
    }

    private static String currentClock(int core) {
        long freq = readFreq(core, "scaling_cur_freq");
        return freq < 0 ? "Offline" : freq / 1000 + " MHz";
    }

    public static String currentClock1() {
        return currentClock(0);
    }

    public static String currentClock2() {
        return currentClock(1);
    }

    public static String currentClock3() {
        return currentClock(2);
    }

    public static String currentClock4() {
        return currentClock(3);
    }

    public static String currentClock5() {
        return currentClock(4);
    }

    public static String currentClock6() {
        return currentClock(5);
    }

    /**
     * The "Hardware" line of /proc/cpuinfo, else Build.HARDWARE; "N/A" when neither is known. A
     * one-word name gets " CPU" added, because the screen shows the first two words.
     */
    public static String getCpuName() {
        String name = null;
        for (String line : readLines(PROC_DIR + "cpuinfo")) {
            if (line.startsWith("Hardware") && line.contains(":")) {
                name = line.substring(line.indexOf(':') + 1).trim();
            }
        }
        if (name == null || name.isEmpty()) {
            name = Build.HARDWARE;
        }
        if (name == null || name.isEmpty() || name.equals(Build.UNKNOWN)) {
            return "N/A";
        }
        return name.contains(" ") ? name : name + " CPU";
    }

    /**
     * RAM in use, in percent of the total.
     */
    public static float getStoragePercent(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        if (memoryInfo.totalMem <= 0) {
            return 0;
        }
        return (memoryInfo.totalMem - memoryInfo.availMem) * 100f / memoryInfo.totalMem;
    }

    /**
     * CPU load in percent from the "cpu" line of /proc/stat (user nice system idle iowait irq
     * softirq ...): the busy share of the time since the previous reading, or since boot on the
     * first. Where /proc/stat is closed to apps (API 26 on), the clock-based percentPerformances.
     */
    public static float getPercentUsingCpu() {
        List<String> lines = readLines(PROC_DIR + "stat");
        if (lines.isEmpty() || !lines.get(0).startsWith("cpu ")) {
            return percentPerformances();
        }
        String[] fields = lines.get(0).trim().split("\\s+");
        long total = 0;
        for (int i = 1; i < fields.length; i++) {
            total += Long.parseLong(fields[i]);
        }
        long idle = Long.parseLong(fields[4]) + (fields.length > 5 ? Long.parseLong(fields[5]) : 0);
        long diffTotal = total - lastTotal;
        long diffIdle = idle - lastIdle;
        if (diffTotal <= 0) {
            diffTotal = total;
            diffIdle = idle;
        }
        lastTotal = total;
        lastIdle = idle;
        if (diffTotal <= 0) {
            return 0;
        }
        return (diffTotal - diffIdle) * 100f / diffTotal;
    }

    /**
     * CPU temperature in °C: the first thermal zone whose type names the CPU, else the battery's.
     */
    public static float getCpuTemperature(Context context) {
        File[] zones = new File(THERMAL_DIR).listFiles((dir, name) -> name.startsWith("thermal_zone"));
        if (zones != null) {
            for (File zone : zones) {
                List<String> type = readLines(new File(zone, "type").getPath());
                if (type.isEmpty() || !type.get(0).toLowerCase().contains("cpu")) {
                    continue;
                }
                long temp = readLong(new File(zone, "temp").getPath());
                if (temp > 0) {
                    // millidegrees on most kernels, e.g. 45000 for 45 °C
                    return temp > 1000 ? temp / 1000f : temp;
                }
            }
        }
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return 0;
        }
        // tenths of a degree: 315 is 31.5 °C
        return battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
    }

    /**
     * How hard the cores run: the mean of each online core's current clock over its maximum, in
     * percent.
     */
    public static float percentPerformances() {
        int cores = Integer.parseInt(getNumCores());
        float sum = 0;
        int counted = 0;
        for (int i = 0; i < cores; i++) {
            long cur = readFreq(i, "scaling_cur_freq");
            long max = readFreq(i, "cpuinfo_max_freq");
            if (cur >= 0 && max > 0) {
                sum += cur * 100f / max;
                counted++;
            }
        }
        return counted == 0 ? 0 : sum / counted;
    }
}
