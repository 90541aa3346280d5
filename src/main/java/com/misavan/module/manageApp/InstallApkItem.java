/*
 * One installed app row: name, package, size and version text, a time shown as a date, and
 * selection state.
 */
package com.misavan.module.manageApp;

public class InstallApkItem {
    public String name;
    public String packageName;
    public String id;
    public long totalSize;
    public String path;
    public int type;
    public boolean isSelected;
    public String size;
    public String version;
    public long time;
    public boolean ignoreClean;
}
