// Plain stand-in for the Google Mobile Ads service, written for this project from its callers
// (utils/UnifiedNativeUtils, ui/SafeResultActivity, module/virus/ScanVirusActivity): an ad service
// with no ads, where every load ends in onAdFailedToLoad.
package com.google.android.gms.ads;

/** Why a load failed. */
public class LoadAdError {

    /** The only answer this service gives: it has no ad to fill the request with. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "LoadAdError " + code + ": " + message;
    }
}
