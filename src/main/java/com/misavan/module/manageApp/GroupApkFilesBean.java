/*
 * One group of APK files for ApkAdapter. GROUP_INSTALL and GROUP_UNINSTALL serve as both its map
 * keys and its list positions.
 */
package com.misavan.module.manageApp;

import java.util.List;

public class GroupApkFilesBean {
    public static final int GROUP_INSTALL = 0;
    public static final int GROUP_UNINSTALL = 1;
    public long  groupSize;
    public String name;
    public boolean isExpand;
    public boolean isInstalled;
    public List<ApkFileBean> apkFileBeans;
}
