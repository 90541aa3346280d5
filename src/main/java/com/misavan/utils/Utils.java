/*
 * Small Android helpers: dp conversion passed on to SetupDimention, colour and drawable lookup
 * through ContextCompat, drawable-to-PNG encoding, an installed-package check, and a storage
 * permission check with a matching request. The check and the request split on the same
 * Build.VERSION_CODES.R boundary, so a caller that asks for access can confirm it afterwards with
 * the same rule.
 */
package com.misavan.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;

public class Utils {

    /**
     * Read once, when the class loads, from the system resources. As a static field it keeps that
     * value even if the display later changes.
     */
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    public static int dpToPx(Context context, float dp) {
        return SetupDimention.convertDpToPixel(context, dp);
    }

    public static int getColorInt(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static Drawable getDrawable(Context context, int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    /**
     * Encodes the drawable as PNG so that BitmapFactory.decodeByteArray reads it back. Drawables
     * without an intrinsic size (adaptive icons, colours) are drawn at 1x1 or more.
     */
    public static byte[] drawableToByteArray(Drawable drawable) {
        Bitmap bitmap;
        // A BitmapDrawable whose bitmap is null falls through to the drawing branch rather than
        // being compressed.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // getIntrinsicWidth and getIntrinsicHeight return -1 when there is no intrinsic size,
            // and Math.max turns that into 1. For example, a ColorDrawable becomes a 1x1 bitmap of
            // its colour.
            bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                    Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The bounds must cover the canvas; otherwise the drawable draws at whatever bounds it
            // had before, which may be empty.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra data, because only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean hasStoragePermission(Context context) {
        // From Android 11 the all-files access grant alone decides the result, and the two runtime
        // permissions are not consulted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        }
        // Below R both read and write must be granted; having only one of them returns false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * On API 30+ opens the all-files access screen, below it asks for the storage permissions;
     * both answers come back to the activity with requestCode.
     */
    public static void requestStoragePermission(Context context, Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            // The settings screen's result carries no grant state, so the caller has to call
            // hasStoragePermission again when the result arrives.
            activity.startActivityForResult(intent, requestCode);
        } else {
            // The answer arrives in the activity's onRequestPermissionsResult with the same
            // requestCode.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
    }
}
