// Plain stand-in for the Google Mobile Ads service, written for this project from its callers
// (utils/UnifiedNativeUtils, ui/SafeResultActivity, module/virus/ScanVirusActivity): an ad service
// with no ads, where every load ends in onAdFailedToLoad.
package com.google.android.gms.ads;

/** What a load asks for. This service has nothing to choose from, so a request carries nothing. */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
