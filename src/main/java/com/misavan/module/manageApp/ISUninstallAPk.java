/*
 * Callback that hands over one InstallApkItem through onUninstall.
 */
package com.misavan.module.manageApp;

public interface ISUninstallAPk {
    public void onUninstall(InstallApkItem installApkItem);
}
