package com.misavan.module.deepclean.Callback;

import com.misavan.module.deepclean.model.PicType;

import java.util.List;

/**
 * Called from LoadAlbum's onPostExecute with the images of one bucket.
 */
public interface IScanAlbum {
    void onFinish(List<PicType> result);
}
