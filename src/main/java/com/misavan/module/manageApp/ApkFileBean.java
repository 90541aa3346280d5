/*
 * One scanned APK file: label, package, path, icon, size, whether it is checked for deletion, and
 * its installed flag.
 */
package com.misavan.module.manageApp;

import android.graphics.drawable.Drawable;

import java.util.List;

public class ApkFileBean {
    public String name;

    public String packageName;
    public String path;
    public Drawable icon ;
    public List<ApkFileBean> apkFileBeans;
    public long totalSize;
    public boolean isChecked;
    public boolean isinstalled;
}
