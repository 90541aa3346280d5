// Plain stand-in for the Google Mobile Ads service, written for this project from its callers
// (utils/UnifiedNativeUtils, ui/SafeResultActivity, module/virus/ScanVirusActivity): an ad service
// with no ads, where every load ends in onAdFailedToLoad.
package com.google.android.gms.ads;

/** Told when a full-screen ad closes. Subclasses override what they need. */
public class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
        // Nothing to do by default: a subclass decides what happens after the ad.
    }
}
