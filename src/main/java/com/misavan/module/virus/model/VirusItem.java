/*
 * Serializable holder for one scanned app: its label, package name, icon bytes, scan percentage
 * and a check flag. It is built with the no-argument constructor and then filled through setters.
 */
package com.misavan.module.virus.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Serializable;

public class VirusItem implements Serializable {

    private String label;
    private String packageName;
    /**
     * Kept as encoded image bytes; getVirusIconBitmap decodes a new Bitmap from them on every
     * call.
     */
    private byte[] virusIcon;
    private int scanProgress;
    private boolean isCheckVirus;

    public VirusItem() {

    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Bitmap getVirusIconBitmap() {
        // Throws NullPointerException when no icon bytes were set, and returns null when the bytes
        // do not decode as an image.
        return BitmapFactory.decodeByteArray(virusIcon, 0, virusIcon.length);
    }

    public byte[] getVirusIcon() {
        return virusIcon;
    }

    public void setVirusIcon(byte[] virusIcon) {
        this.virusIcon = virusIcon;
    }

    public int getScanProgress() {
        return scanProgress;
    }

    public void setScanProgress(int scanProgress) {
        this.scanProgress = scanProgress;
    }

    public boolean isCheckVirus() {
        return isCheckVirus;
    }

    public void setCheckVirus(boolean checkVirus) {
        isCheckVirus = checkVirus;
    }
}
