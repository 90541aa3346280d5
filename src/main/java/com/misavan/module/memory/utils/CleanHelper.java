/*
 * Gives small helpers for the memory module: reading the first line of a file, looking up a
 * process's uid through reflection, formatting byte counts with units, and checking the configured
 * language. formatSize calls languageAr to decide whether the unit goes before or after the
 * number.
 */
package com.misavan.module.memory.utils;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Helper to deal with general file and text reading related functions.
 */
public class CleanHelper {
    private final static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Thresholds in bytes; GIGABYTE is 1,073,741,824, which still fits in an int before
     * conversion.
     */
    private static final BigDecimal KILOBYTE = BigDecimal.valueOf(1024);
    private static final BigDecimal MEGABYTE = BigDecimal.valueOf(1024 * 1024);
    private static final BigDecimal GIGABYTE = BigDecimal.valueOf(1024 * 1024 * 1024);


    public CleanHelper() {
        int cores = Runtime.getRuntime().availableProcessors();
    }

    /**
     * Returns "" when the file does not exist or cannot be read, and null when it exists but is
     * empty, since readLine returns null at end of file.
     */
    public String readFirstLine(File file) {
        RandomAccessFile reader;
        String text = "";
        if (file.exists()) {
            try {
                reader = new RandomAccessFile(file, "r");
                text = reader.readLine();
                reader.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return text;
    }


    /**
     * Calls the non-public Process.getUidForPid through reflection; when the invoke call fails
     * with one of the caught exceptions, the given pid is returned unchanged.
     */
    public int getUidForPid(int pid) {
        Method method = null;
        try {
            method = (android.os.Process.class.
                    getDeclaredMethod("getUidForPid", int.class));
            method.setAccessible(true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            pid = (Integer) method.invoke(null, pid);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return pid;
    }


    /**
     * Each threshold is a strict "greater than", so exactly 1024 bytes prints as "1024B" while
     * 1536 bytes becomes 1.50 and then "1.5KB". For Arabic the unit comes first, as in "K1.5", and
     * the kilobyte unit there is "K" rather than "KB".
     */
    public static String formatSize(long size, Context context) {
        if (languageAr(context)) {
            BigDecimal bsize = BigDecimal.valueOf(size);
            String value;
            if (bsize.compareTo(GIGABYTE) > 0) {
                // The value is first rounded half-up to two decimal places and then formatted. GB
                // keeps two places, while MB and KB are rounded again to one. String.format uses
                // the default locale, so the decimal separator follows it.
                value = String.format("%.2f", Float.valueOf(bsize.divide(GIGABYTE, 2, BigDecimal.ROUND_HALF_UP).floatValue()));
                return "GB" + value;
            } else if (bsize.compareTo(MEGABYTE) > 0) {
                value = String.format("%.1f", Float.valueOf(bsize.divide(MEGABYTE, 2, BigDecimal.ROUND_HALF_UP).floatValue()));
                return "MB" + value;
            } else if (bsize.compareTo(KILOBYTE) > 0) {
                value = String.format("%.1f", Float.valueOf(bsize.divide(KILOBYTE, 2, BigDecimal.ROUND_HALF_UP).floatValue()));
                return "K" + value;
            }
            return "B" + size;
        } else {
            BigDecimal bsize = BigDecimal.valueOf(size);
            String value;
            if (bsize.compareTo(GIGABYTE) > 0) {
                value = String.format("%.2f", Float.valueOf(bsize.divide(GIGABYTE, 2, BigDecimal.ROUND_HALF_UP).floatValue()));
                return value + "GB";
            } else if (bsize.compareTo(MEGABYTE) > 0) {
                value = String.format("%.1f", Float.valueOf(bsize.divide(MEGABYTE, 2, BigDecimal.ROUND_HALF_UP).floatValue()));
                return value + "MB";
            } else if (bsize.compareTo(KILOBYTE) > 0) {
                value = String.format("%.1f", Float.valueOf(bsize.divide(KILOBYTE, 2, BigDecimal.ROUND_HALF_UP).floatValue()));
                return value + "KB";
            }
            return "" + size + "B";
        }
    }

    /**
     * Compares only the language code of the current configuration's locale, ignoring the country.
     */
    public static boolean languageAr(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        if (language.equals("ar")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean languageEs(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        if (language.equals("es")) {
            return true;
        } else {
            return false;
        }
    }
}
