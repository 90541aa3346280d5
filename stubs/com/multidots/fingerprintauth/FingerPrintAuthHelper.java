// Plain stand-in for the fingerprint-auth library's helper, written for this project from its
// callers (module/applock/ui/LockActivity, LockHomeActivity). The sensor is not rebuilt: this
// machine has no fingerprint hardware, so every start reports exactly that.
package com.multidots.fingerprintauth;

import android.content.Context;

public class FingerPrintAuthHelper {

    private final FingerPrintAuthCallback callback;

    private FingerPrintAuthHelper(FingerPrintAuthCallback callback) {
        this.callback = callback;
    }

    public static FingerPrintAuthHelper getHelper(Context context, FingerPrintAuthCallback callback) {
        return new FingerPrintAuthHelper(callback);
    }

    /** Reports onNoFingerPrintHardwareFound; returns false because no listening starts. */
    public boolean startAuth() {
        callback.onNoFingerPrintHardwareFound();
        return false;
    }

    /** Nothing listens, so there is nothing to stop. */
    public void stopAuth() {
    }
}
