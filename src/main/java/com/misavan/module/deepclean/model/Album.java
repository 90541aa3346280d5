/*
 * Holds the data for one photo, mostly as strings set through setters, plus the two selection
 * flags the photo grid reads and writes. The size string must hold a decimal long for the grid's
 * parsing, and the hour string is its grouping key.
 */
package com.misavan.module.deepclean.model;

import java.io.Serializable;

/**
 * Serializable, so instances can go through Java serialization, including the dateOrder char
 * array.
 */
public class Album implements Serializable {
    private String path;
    private String date;
    /**
     * Kept as text; the grid parses it with Long.parseLong, so it must hold a plain decimal
     * number.
     */
    private String size;
    private String width;
    private String height;
    private String bucketName;
    private String day;
    private String extra;
    private String month;
    private String fulltime;
    private String dateRecently;
    /**
     * Grouping key: albums with equal hour strings share a section, and its first 14 characters
     * form the header.
     */
    private String hour;

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    private long dateTaken;
    private char[] dateOrder;
    private String dayName;

    public void setDayName(String dayName) {
        this.dayName = dayName;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through getDateOrder.
     */
    public void setDateOrder(char[] dateOrder) {
        this.dateOrder = dateOrder;
    }

    public String getDateRecently() {
        return dateRecently;
    }

    public void setDateRecently(String dateRecently) {
        this.dateRecently = dateRecently;
    }

    private String yearMonth;
    private String yearText;



    /**
     * The adapter shows isCheckItem on each bind; while isCheckSwitch is set, that bind first makes
     * the automatic selection and clears isCheckSwitch.
     */
    private boolean isCheckItem;
    /**
     * Public and mutable; callers set it, and the grid clears it after one bind.
     */
    public boolean isCheckSwitch;

    /**
     * Called by the grid on long press, on tap, on checkbox changes and by the automatic
     * selection.
     */
    public void setCheckItem(boolean checkItem) {
        isCheckItem = checkItem;
    }

    public boolean isCheckItem() {
        return isCheckItem;
    }

    public String getYearMonth() {
        return yearMonth;
    }

    public void setYearMonth(String yearMonth) {
        this.yearMonth = yearMonth;
    }

    public void setYearText(String yearText) {
        this.yearText = yearText;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public long getDateTaken() {
        return dateTaken;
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

    /**
     * Returns the value stored by setFullTime.
     */
    public String getFullTime() {
        return fulltime;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setFullTime(String fulltime) {
        this.fulltime = fulltime;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    /**
     * Sets the year field, which has no getter in this class.
     */
    public void setyear(String year) {
        this.year = year;
    }

    public char[] getDateOrder() {
        return dateOrder;
    }
}
