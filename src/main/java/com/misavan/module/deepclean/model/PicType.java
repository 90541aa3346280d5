/*
 * Holds one picture category's path, name, count, timestamp and total size, plus a scanFinished
 * flag that starts false, all in public fields.
 */
package com.misavan.module.deepclean.model;

public class PicType {
    public boolean scanFinished = false;
    public String path;
    public String name;

    public long size;

    public int count;

    public long timestamp;


    public PicType(String path, String name, int count, long timestamp,long size) {
        this.path = path;
        this.name = name;
        this.count = count;
        this.timestamp = timestamp;
        this.size = size;
    }

}
