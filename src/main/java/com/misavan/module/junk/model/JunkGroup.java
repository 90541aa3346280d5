/*
 * One section of junk results: a display name, a total size, visibility and check flags, and the
 * JunkInfo children it holds, with integer codes 0 to 5 naming the kinds of group.
 */
package com.misavan.module.junk.model;

import java.util.ArrayList;

public class JunkGroup {

    public static final int GROUP_PROCESS = 0;
    public static final int GROUP_CACHE = 1;
    public static final int GROUP_APK = 2;
    public static final int GROUP_TMP = 3;
    public static final int GROUP_BIGFILE = 4;
    public static final int GROUP_THUMB = 5;
    public String mName;
    public long mSize;
    public boolean isClose;
    public boolean isVisiable;
    public boolean isCheckScan;
    public boolean isCheckItemScan;
    public boolean isCheckGroup;
    public ArrayList<JunkInfo> mChildren;


}
