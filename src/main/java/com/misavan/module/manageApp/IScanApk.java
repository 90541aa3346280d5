/*
 * Callback for ScanApkTask: onProgress takes one file, onFinish the full list.
 */
package com.misavan.module.manageApp;

import java.util.List;

public interface IScanApk {
    void onFinish( List<ApkFileBean> list);
    void onProgress(ApkFileBean apkFileBean);
}
