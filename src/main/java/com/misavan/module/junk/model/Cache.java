/*
 * A BaseJunk with a package name, a type and an ignore flag, ordered so that sorting puts larger
 * totalSize first.
 */
package com.misavan.module.junk.model;

public class Cache extends BaseJunk implements Comparable<Cache> {
    public int type;
    public boolean ignoreClean;
    public String packageName;

    @Override
    public int compareTo(Cache cache){
        if(cache.totalSize > this.totalSize) return 1;
        return cache.totalSize == this.totalSize ? 0 : -1;
    }
}
