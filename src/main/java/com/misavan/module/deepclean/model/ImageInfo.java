/*
 * A plain holder that the image scan fills through its setters. Only the path, the size, the tick
 * state and the file name derived from the path can be read back.
 */
package com.misavan.module.deepclean.model;

import java.io.File;

/**
 * One image row read from MediaStore by FileImageScan. isChecked starts false.
 */
public class ImageInfo {
    private long imageID;
    private String imagePath;
    private long imageSize;
    private long createTime;
    private String mimeType;
    /**
     * The bucket (folder) name.
     */
    private String bucketName;
    private int height;
    private int width;
    private boolean isChecked;

    public ImageInfo() {
    }

    public void setImageID(long imageID) {
        this.imageID = imageID;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public long getImageSize() {
        return imageSize;
    }

    public void setImageSize(long imageSize) {
        this.imageSize = imageSize;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * The name comes from the path; nothing sets it separately.
     */
    public String getFileName() {
        // imagePath must be set first, because File rejects a null path; for example,
        // "/storage/emulated/0/DCIM/a.jpg" gives "a.jpg".
        return new File(imagePath).getName();
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * This only flips the flag; no total or count kept elsewhere changes with it.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
