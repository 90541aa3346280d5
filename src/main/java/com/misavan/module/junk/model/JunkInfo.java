package com.misavan.module.junk.model;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * One scanned item (a file or an app) or a container of items. The natural order is by size,
 * smallest first; the tasks sort and then reverse to get the largest first.
 */
public class JunkInfo implements Comparable<JunkInfo> {
    public String name;
    public Drawable icon;
    public String mPath;
    public String mPackageName;
    public long mSize;
    public boolean mIsChild;
    public boolean mIsVisible;
    public boolean mIsCheckChild;
    public ArrayList<JunkInfo> mChildren = new ArrayList<>();

    @Override
    public int compareTo(JunkInfo another) {
        return Long.compare(mSize, another.mSize);
    }
}
