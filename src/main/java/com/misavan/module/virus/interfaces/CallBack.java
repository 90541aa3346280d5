/*
 * Receives each app as it is scanned and the list of flagged apps at the end.
 */
package com.misavan.module.virus.interfaces;

import com.misavan.module.virus.model.VirusItem;

import java.util.List;

public interface CallBack {
    void onProgress(VirusItem virusItem);

    void onFinish(List<VirusItem> virusList);
}
