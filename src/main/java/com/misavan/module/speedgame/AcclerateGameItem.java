package com.misavan.module.speedgame;

import android.graphics.Bitmap;

/**
 * One installed app of the game booster. isChecked (stored by MemoryHelper) marks a chosen game,
 * isDelete a game marked in delete mode (not stored).
 */
public class AcclerateGameItem {
    public String packageName;
    public String name;
    public boolean isChecked;
    public boolean isDelete;
    public Bitmap icon;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }
}
