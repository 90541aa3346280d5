// Plain stand-in for the ScGauges library's writer feature, written for this project from its
// callers: no caller adds a writer to a gauge, so nothing writes tokens; the class only carries the
// TokenInfo type that ScGauge.OnDrawListener.onBeforeDrawToken names (AccelerateGameActivity).
package com.sccomponents.gauges;

public class ScWriter {

    /** What onBeforeDrawToken would be handed for one written token. */
    public static class TokenInfo {
        public ScWriter source;
    }
}
