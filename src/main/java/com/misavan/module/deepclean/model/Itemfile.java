/*
 * Holds one listed file's name, path, size and time as text, plus an icon and a checked flag, all
 * in public fields that callers read and write directly.
 */
package com.misavan.module.deepclean.model;

import android.graphics.drawable.Drawable;

public class Itemfile {
    public  String nameFile;
    public  String pathFile;
    public  String size;
    public  String typeFile;
    public  Drawable icon;
    public  String timeDate;
    public  boolean isChecked;

    public Itemfile()
    {

    }

    /**
     * Sets the four text fields only; icon and typeFile stay null, and isChecked stays false.
     */
    public Itemfile(String nameFile, String pathFile, String size, String timeDate)
    {
        this.nameFile = nameFile;
        this.pathFile = pathFile;
        this.size = size;
        this.timeDate = timeDate;
    }
}
