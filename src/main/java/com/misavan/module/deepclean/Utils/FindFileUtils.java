package com.misavan.module.deepclean.Utils;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Compares two files by content.
 */
public class FindFileUtils {

    /**
     * 0 when both files hold the same bytes, 1 when they differ or cannot be read. The lengths are
     * compared first, so the bytes are read only for files of equal size.
     */
    public int compareContent(File a, File b) {
        if (a.length() != b.length()) {
            return 1;
        }
        try {
            return FileUtils.contentEquals(a, b) ? 0 : 1;
        } catch (IOException e) {
            return 1;
        }
    }
}
