/*
 * Holds one entry of the feature menu (id, icon resource id, name, description, action string) as
 * a serializable bean, and maps its id to the activity class to open. getIntentClass is the only
 * method with logic. Most ids map directly to one activity. The app-locker id also checks the
 * overlay permission and the stored pattern, so the user is sent to the setup screen until both
 * are in place.
 */
package com.misavan.module;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.misavan.module.applock.ui.AppLockConfigActivity;
import com.misavan.module.applock.ui.LockHomeActivity;
import com.misavan.module.applock.util.AppLockUtil;
import com.misavan.module.battery.SavingBatteryActivity;
import com.misavan.module.cpucooler.ui.CpuCoolerActivity;
import com.misavan.module.junk.ui.JunkCleanActivity;
import com.misavan.module.memory.ui.ManageMemoryActivity;
import com.misavan.module.speedgame.ui.AccelerateGameActivity;
import com.misavan.module.virus.ScanVirusActivity;

import java.io.Serializable;

public class MainFunction implements Serializable {
    /**
     * This is the key matched in getIntentClass. The same strings are used elsewhere, for example
     * "app_locker" is recorded by the config screen as recently used.
     */
    private String id;
    private int drawableId;
    private String name;
    private String description;
    private String action;

    public MainFunction(String id, int drawableId, String name, String description, String action) {
        this.id = id;
        this.drawableId = drawableId;
        this.name = name;
        this.description = description;
        this.action = action;
    }

    public MainFunction() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * The method switches on id, so id must be non-null here, because a string switch on null
     * throws NullPointerException. The context is used only by the app-locker case.
     */
    public Class<?> getIntentClass(Context context) {
        Class<?> intentClass;
        switch (id) {
            case "junk_cleaner":
                intentClass = JunkCleanActivity.class;
                break;
            case "cpu_cooler":
                intentClass = CpuCoolerActivity.class;
                break;
            case "ram_booster":
                intentClass = ManageMemoryActivity.class;
                break;
            case "game_booster":
                intentClass = AccelerateGameActivity.class;
                break;
            case "anti_virus":
                intentClass = ScanVirusActivity.class;
                break;
            case "battery_saver":
                intentClass = SavingBatteryActivity.class;
                break;
            case "app_locker":
                // On API 23 and up, a missing draw-over-other-apps permission sends the user to
                // setup first. Below API 23 this check is skipped and only the stored pattern
                // decides.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
                    intentClass = AppLockConfigActivity.class;
                } else {
                    // When getPatternPass returns an empty string the config screen is chosen. Any
                    // other value leads to the lock home screen.
                    if (AppLockUtil.getInstance(context).getPatternPass().equals("")) {
                        intentClass = AppLockConfigActivity.class;
                    } else {
                        intentClass = LockHomeActivity.class;
                    }
                }
                break;
            // Unknown ids fall back to the virus-scan screen instead of failing.
            default:
                intentClass = ScanVirusActivity.class;
                break;
        }
        return intentClass;
    }
}
