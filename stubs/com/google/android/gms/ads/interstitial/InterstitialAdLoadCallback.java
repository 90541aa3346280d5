// Plain stand-in for the Google Mobile Ads service, written for this project from its callers
// (utils/UnifiedNativeUtils, ui/SafeResultActivity, module/virus/ScanVirusActivity): an ad service
// with no ads, where every load ends in onAdFailedToLoad.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

/** Told how an interstitial load ends. Subclasses override what they need. */
public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
        // Nothing to do by default: a subclass keeps the ad if it wants to show it.
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // Nothing to do by default: a subclass decides what a failed load means for it.
    }
}
