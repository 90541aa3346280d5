/*
 * Screen and unit helpers. The width and height of the default display in pixels, conversions
 * between dp and pixels, and formatting of a byte count into a number view and a unit view.
 */
package com.misavan.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

public class SetupDimention {

    public static int width(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Width and height are read from the default display's metrics each call, with nothing
        // cached.
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int height(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static float convertDpToPixelf(float dp){
        // Uses the system's display metrics, so no context is needed. The 0.5 is added but no cast
        // follows, so 10 dp at density 2 gives 20.5.
        return dp * Resources.getSystem().getDisplayMetrics().density + 0.5f;
    }

    public static int convertDpToPixel(Context context, float dp){
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10.3 dp at
        // density 1.5 is 15.45, plus 0.5 is 15.95, which truncates to 15.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int convertPixeltoDp(Context context, float px){
        // Same rounding the other way: 45 px at density 2.75 is about 16.36, plus 0.5 is 16.86,
        // which gives 16 dp.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Writes the number and the unit into two views, and clamps negative sizes to 0. One decimal
     * is kept, so 1536 shows "1.5" KB.
     */
    public void checkTypeByte(long size, TextView tvNumber, TextView tvString) {
        if (size < 0) {
            size = 0;
        }
        // Each branch divides by the largest power of 1024 below size: 5368709120 bytes shows
        // "5.0" GB.
        if (size < 1024L) {
            tvNumber.setText(String.valueOf(size));
            tvString.setText("B");
        } else if (size < 1048576L) {
            double n = Double.valueOf(size) / 1024;
            tvNumber.setText(String.format("%.1f", n));
            tvString.setText("KB");
        } else if (size < 1073741824L) {
            double n = Double.valueOf(size) / 1048576;
            tvNumber.setText(String.format("%.1f", n));
            tvString.setText("MB");
        } else {
            double n = Double.valueOf(size) / 1073741824;
            tvNumber.setText(String.format("%.1f", n));
            tvString.setText("GB");
        }
    }

}
