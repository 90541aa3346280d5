/*
 * Scan tasks report through it: onBegin at the start, onProgress for each found item, and onFinish
 * with the collected list.
 */
package com.misavan.module.junk.callback;

import com.misavan.module.junk.model.JunkInfo;

import java.util.ArrayList;

public interface IScanCallback {
    void onBegin();

    void onProgress(JunkInfo item);
    void onFinish(ArrayList<JunkInfo> child);
}
