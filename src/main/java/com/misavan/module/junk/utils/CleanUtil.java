package com.misavan.module.junk.utils;

import android.content.Context;
import android.text.format.Formatter;

public class CleanUtil {

    /**
     * Size in bytes as short text, e.g. 1536000 gives "1.5 MB".
     */
    public static String formatShortFileSize(Context context, long size) {
        return Formatter.formatShortFileSize(context, size);
    }
}
