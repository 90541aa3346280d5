/*
 * Holds static totals and lists that any class can read and write directly. They live as long as
 * the process and start at zero and empty.
 */
package com.misavan.module.junk.utils;

import com.misavan.module.deepclean.model.Itemfile;
import com.misavan.module.junk.model.JunkInfo;

import java.util.ArrayList;

/**
 * Totals and lists shared by the scan tasks.
 */
public class VariableStatic {
    public static long junkFileSize = 0;
    public static long largeFileSize = 0;
    public static ArrayList<JunkInfo> arlJunkFile = new ArrayList<>();
    public static ArrayList<JunkInfo> arlLargeFile = new ArrayList<>();
    public static ArrayList<Itemfile> largeFile = new ArrayList<>();
    public static ArrayList<JunkInfo> addProgressFile = new ArrayList<>();
}
