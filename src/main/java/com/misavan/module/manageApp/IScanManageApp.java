/*
 * Callback through which MemStat delivers its InstallApkItem list.
 */
package com.misavan.module.manageApp;

import java.util.List;

public interface IScanManageApp {
    void onFinish( List<InstallApkItem> list);
}
