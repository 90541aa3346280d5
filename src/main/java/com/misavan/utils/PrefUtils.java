/*
 * Stores three int progress values (resolution, FPS, rendering quality) in the private "PREFS"
 * file. getActivity hands out one shared instance, created on its first call. It keeps only the
 * application context's preferences, so no activity is held. Getters return 0 when nothing was
 * saved.
 */
package com.misavan.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils {

    private static PrefUtils instance;

    private final SharedPreferences sharedPreferences;

    public PrefUtils(Context context) {
        this.sharedPreferences = context.getApplicationContext().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context is used; later contexts are ignored once the instance exists.
     */
    public static PrefUtils getActivity(Context context) {
        if (instance == null) {
            instance = new PrefUtils(context);
        }
        return instance;
    }

    public int getValueProcess() {
        return sharedPreferences.getInt("RESOLUTION_PROGRESS_KEY", 0);
    }

    public void putProcess(int process) {
        // apply() updates the in-memory values at once and writes to disk in the background.
        sharedPreferences.edit().putInt("RESOLUTION_PROGRESS_KEY", process).apply();
    }

    public int getValueFps() {
        return sharedPreferences.getInt("FPS_PROGRESS_KEY", 0);
    }

    public int getValuegraphic() {
        return sharedPreferences.getInt("RENDERING_QUALITY_PROGRESS_KEY", 0);
    }

    public void putFps(int fps) {
        sharedPreferences.edit().putInt("FPS_PROGRESS_KEY", fps).apply();
    }

    public void putGraphic(int graphic) {
        sharedPreferences.edit().putInt("RENDERING_QUALITY_PROGRESS_KEY", graphic).apply();
    }

}
