package com.misavan.module.deepclean.model;

/**
 * One category card. size is the byte total its scan found; it stays 0 until then.
 */
public class DeepCleanItem {
    private int type;
    private String title;
    private int icon;
    private String desc;
    public long size;

    public DeepCleanItem(int type, String title, int icon, String desc) {
        this.type = type;
        this.title = title;
        this.icon = icon;
        this.desc = desc;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
