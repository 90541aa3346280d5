package com.misavan.module.deepclean.model;

import java.io.Serializable;

/**
 * Because this class is Serializable, every field must stay serializable. The current String,
 * char[], long and boolean fields are.
 */
public class Album implements Serializable {
    private String path;
    private String date;
    /**
     * size is kept as text but parsed with Long.parseLong when photos are shown, so it must hold a
     * whole number.
     */
    private String size;
    private String width;
    private String height;
    private String typeImage;
    private String imageType;
    private String extra;
    private String size1;
    private String fulltime;
    private String dateRecently;
    /**
     * hour is the adapter's grouping key. It needs at least 14 characters for the section header.
     */
    private String hour;

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    private long dateNoFull;
    private char[] dateformat;
    private String dateFormatText;

    public void setDateFormat(String dateFormat) {
        this.dateFormatText = dateFormat;
    }

    public void setDateNoFomat(long longDate) {
        this.dateNoFull = longDate;
    }

    public void setDatefomat(char[] dateformat) {
        this.dateformat = dateformat;
    }

    public String getDateRecently() {
        return dateRecently;
    }

    public void setDateRecently(String dateRecently) {
        this.dateRecently = dateRecently;
    }

    private String pathFull;
    private String heightFull;



    /**
     * The adapter shows isCheckItem on each bind; while isCheckSwitch is set, that bind first makes
     * the automatic selection and clears isCheckSwitch.
     */
    private boolean isCheckItem;
    public boolean isCheckSwitch;

    public void setCheckItem(boolean checkItem) {
        isCheckItem = checkItem;
    }

    public boolean isCheckItem() {
        return isCheckItem;
    }

    public String getPathFull() {
        return pathFull;
    }

    public void setPathFull(String pathFull) {
        this.pathFull = pathFull;
    }

    public void setHeightFull(String heightFull) {
        this.heightFull = heightFull;
    }

    public void setTypeImage(String typeImage) {
        this.typeImage = typeImage;
    }

    public long getDateNoFull() {
        return dateNoFull;
    }

    private String year;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDate() {

        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getFullTime() {
        return fulltime;
    }

    /**
     * Sets height, the value getHeight returns.
     */
    public void setHeight1(String height) {
        this.height = height;
    }

    public void setFullTime(String fulltime) {
        this.fulltime = fulltime;
    }

    /**
     * Writes imageType, not typeImage. setTypeImage sets the other field.
     */
    public void typeImage(String typeImage) {
        this.imageType = typeImage;
    }

    public void setSize1(String size1) {
        this.size1 = size1;
    }

    public void setyear(String year) {
        this.year = year;
    }

    public char[] getDateformat() {
        return dateformat;
    }
}
