/*
 * Receives each junk file found by a scan, one call per file.
 */
package com.misavan.module.junk.callback;

import com.misavan.module.junk.model.JunkInfo;

public interface IItemTemp {
    void onProgressJunkFile(JunkInfo item);
}
