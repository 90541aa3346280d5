package com.misavan.module.deepclean;

/**
 * Told by DeepCleanHelper when its scan has finished.
 */
public interface ICheck {
    void onScanFinished(boolean finished);
}
