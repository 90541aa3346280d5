/*
 * Stops the listed packages' background processes and measures disk usage of a file or directory,
 * recursing through subdirectories.
 */
package com.misavan.module.memory.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.misavan.module.memory.model.MemoryBean;

import java.io.File;
import java.util.List;

public class ProcessFile {

    /**
     * For each bean, asks ActivityManager to kill that package's background processes and then
     * calls restartPackage on it; the list is not modified.
     */
    public void killProcesses(Context appContext, List<MemoryBean> memoryBeans) {
        for (int i = 0; i < memoryBeans.size(); i++) {
            ActivityManager am = (ActivityManager) appContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            am.killBackgroundProcesses(memoryBeans.get(i).packageName);
            am.restartPackage(memoryBeans.get(i).packageName);
        }
    }

    /**
     * Null or nonexistent paths give 0, a plain file gives its length, and a directory gives the
     * sum from sizeCache.
     */
    public static long getPathSize(String path) {
        long size = 0;
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                if (file.isDirectory()) {
                    size = sizeCache(file);
                } else {
                    size = file.length();
                }

            }
        }
        return size;
    }

    /**
     * Sums file lengths recursively. An unlistable directory counts as 0, and entries with empty
     * names are skipped.
     */
    public static long sizeCache(File file) {

        long size = 0;
        if (file != null && file.listFiles() != null) {
            String[] fileList = file.list();
            if (fileList != null) {
                for (String aFileList : fileList) {
                    if (!TextUtils.isEmpty(aFileList)) {
                        File f = new File(file, aFileList);
                        if (f.isFile()) {
                            size += f.length();
                        } else {
                            size += sizeCache(f);
                        }
                    }
                }
            }
        }
        return size;
    }


}
