package com.misavan.module.deepclean.Callback;

import com.misavan.module.deepclean.model.Itemfile;

import java.util.List;

/**
 * Called from a file scan's onPostExecute, on the main thread, with the files it found.
 */
public interface IScanFile {
    void onFinish(List<Itemfile> listItem);
}
