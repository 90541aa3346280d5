/*
 * Mutable holder of the fields that junk entries share, such as Cache.
 */
package com.misavan.module.junk.model;

public class BaseJunk {
    public String name;
    public String id;
    public long totalSize;
    public int ppIndex,pIndex;
    public String path;
}
