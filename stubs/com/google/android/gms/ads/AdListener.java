// Plain stand-in for the Google Mobile Ads service, written for this project from its callers
// (utils/UnifiedNativeUtils, ui/SafeResultActivity, module/virus/ScanVirusActivity): an ad service
// with no ads, where every load ends in onAdFailedToLoad.
package com.google.android.gms.ads;

/** Told how a native ad load ends. Subclasses override what they need. */
public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // Nothing to do by default: a subclass decides what a failed load means for it.
    }
}
