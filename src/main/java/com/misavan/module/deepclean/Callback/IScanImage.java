package com.misavan.module.deepclean.Callback;

import com.misavan.module.deepclean.model.ImageInfo;

import java.util.List;

/**
 * Called from FileImageScan's onPostExecute, on the main thread, with the images it found.
 */
public interface IScanImage {
    void onFinish(List<ImageInfo> listItem);
}
