/*
 * Helpers for the game-boost feature. They list user-installed apps as game items and run a
 * one-packet shell ping, returning the reported time text. They also give the percentage of free
 * RAM and turn a drawable into a bitmap. getImageShortCut composes up to four game icons onto a
 * background bitmap. createShortcut uses that bitmap as the icon of a pinned launcher shortcut
 * that opens AccelerateGameActivity.
 */
package com.misavan.module.speedgame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.misavan.R;
import com.misavan.module.speedgame.ui.AccelerateGameActivity;
import com.misavan.module.virus.utils.StaticTools;
import com.misavan.utils.SetupDimention;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Utils
{
    /**
     * Each returned item gets only packageName and a display name; icon and the flags are left at
     * their defaults.
     */
    public ArrayList<AcclerateGameItem> getAllApps(Context context){
        PackageManager packageManager = context.getPackageManager();
        @SuppressLint("WrongConstant")
        final List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(0);
        ArrayList<AcclerateGameItem> arrayList = new ArrayList<>();
        for(int i = 0, size = installedApplications.size(); i < size; ++i)
        {
            final ApplicationInfo applicationInfo = installedApplications.get(i);
            // Skip system apps and updated system apps
            if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0 && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
            {
                AcclerateGameItem gameItem = new AcclerateGameItem();
                gameItem.setPackageName(applicationInfo.packageName);
                gameItem.setName(StaticTools.getAppNameFromPackage(context, applicationInfo.packageName));
                arrayList.add(gameItem);
            }
        }
        return arrayList;
    }


    // lấy ping ----------------------------
    public String ping(String url) {
        // Any failure, whether spawning ping, reading its output or parsing, is caught, and the
        // empty string is returned.
        String pingTime = "";
        try {
            // "-c 1" sends a single echo request; the whole output is read before parsing.
            Process process = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", url});
            BufferedReader bufferReader = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            int charsRead;
            char[] buffer = new char[4096];
            StringBuffer output = new StringBuffer();
            // read returns -1 at end of stream, which ends the loop.
            while ((charsRead = bufferReader.read(buffer)) > 0)
                output.append(buffer, 0, charsRead);
            bufferReader.close();
            String[] lines = output.toString().split("\n");
            // A reply line such as "64 bytes from host: icmp_seq=1 ttl=55 time=12.3 ms" yields
            // "12.3 ms". If the second line has no "time=", index 1 is out of range, the exception
            // is caught and "" is returned.
            String[] timeParts = lines[1].split("time=");
            pingTime = timeParts[1];
            Log.i("Pinger", "Ping: " + timeParts[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pingTime;
    }


    /*Các hàm dành cho tạo shortcut ---------------------------*/
    public double getPercentRam(Activity activity) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(info);
        // Free memory as a percent of total: with availMem 1.5 GB and totalMem 4 GB this gives
        // 37.5.
        return (double) info.availMem / (double) info.totalMem * 100;
    }

    static public Bitmap getImageShortCut(Context context, List<AcclerateGameItem> list) {
        Bitmap background = BitmapFactory.decodeResource(context.getResources(), R.drawable.bottom_shortcut);
        // With no items the plain background is returned; with a null first icon likewise.
        if (list.isEmpty()) return background;
        int padding = (int) SetupDimention.convertDpToPixelf(3);
        Bitmap bitmap = list.get(0).icon;
        if (bitmap == null) return background;
        // The output is square, sized to the first icon's larger side, and the background is
        // scaled to fill it.
        int size = Math.max(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, background.getConfig());
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(background, new Rect(0, 0, background.getWidth(), background.getHeight()), new Rect(0, 0, size, size), paint);

        // Up to four icons laid out in a 2x2 grid
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(padding, padding, size / 2 - padding / 2, size / 2 - padding / 2), paint);
        // Quadrant bounds use integer halves: with size 192 and padding 9, padding/2 is 4, so the
        // top-left icon spans 9..92 and the top-right spans 100..183.
        if (list.size() >= 2) {
            bitmap = list.get(1).icon;
            // A null icon stops drawing and returns what was drawn so far, so icons after it are
            // skipped.
            if (bitmap == null) return output;
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(size / 2 + padding / 2, padding, size - padding, size / 2 - padding / 2), paint);
        }
        if (list.size() >= 3) {
            bitmap = list.get(2).icon;
            if (bitmap == null) return output;
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(padding, size / 2 + padding / 2, size / 2 - padding / 2, size - padding), paint);
        }
        if (list.size() >= 4) {
            bitmap = list.get(3).icon;
            if (bitmap == null) return output;
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(size / 2 + padding/2, size / 2 + padding/2, size - padding, size - padding), paint);
        }
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        return output;
    }

    /**
     * Renders a drawable at its intrinsic size into a new ARGB_8888 bitmap; a null drawable or
     * running out of memory gives null.
     */
    public static Bitmap drawableToBitmap(Context context, Drawable drawable) {
        if (drawable != null) {
            try {
                Bitmap mutableBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(mutableBitmap);
                // Bounds match the whole canvas so the drawable fills the bitmap.
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                return mutableBitmap;
            } catch (OutOfMemoryError e) {
                return null;
            }
        }
        return null;
    }

    public void createShortcut(Activity activity, List<AcclerateGameItem> list) {
        final String PREF_KEY_SHORTCUT_ADDED = "PREF_KEY_SHORTCUT_ADDED";
        // getPreferences is private to the calling activity, so the flag is stored per activity
        // class.
        SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
        boolean isShortcutPin = sharedPref.getBoolean(PREF_KEY_SHORTCUT_ADDED, false);
        Intent shortcutIntent = new Intent(activity,AccelerateGameActivity.class);
        shortcutIntent.setAction(Intent.ACTION_VIEW);
        // The shortcut opens AccelerateGameActivity as a new task and clears whatever task it had
        // before.
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ShortcutManager shortcutManager = null;
        // ShortcutManager exists from API 25, but pin requests need API 26, so lower versions fall
        // to the not-supported toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            shortcutManager = activity.getSystemService(ShortcutManager.class);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (shortcutManager != null) {
                List<ShortcutInfo> shortcuts = shortcutManager.getPinnedShortcuts();

                if (shortcutManager.isRequestPinShortcutSupported()) {

                    // The id is fixed, so every request refers to the same shortcut. The icon is
                    // built from the current list.
                    ShortcutInfo pinShortcutInfo =
                            new ShortcutInfo.Builder(activity, "browser-short")
                                    .setShortLabel("Demo")
                                    .setLongLabel( activity.getResources().getString(R.string.game))
                                    .setIcon(Icon.createWithBitmap(getImageShortCut(activity, list)))
                                    .setIntent(shortcutIntent)
                                    .build();

                    // With a null callback nothing reports whether the user accepted, so the
                    // success toast shows as soon as the request is sent.
                    shortcutManager.requestPinShortcut(pinShortcutInfo, null);

                    Toast.makeText(activity, activity.getResources().getString(R.string.success_create), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.shotcut_no_suport), Toast.LENGTH_SHORT).show();
                }

            }
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.shotcut_no_suport), Toast.LENGTH_SHORT).show();
        }
        // The flag is written as true after every branch, including the unsupported ones; commit
        // writes it synchronously.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(PREF_KEY_SHORTCUT_ADDED, true);
        editor.commit();
    }
}
