// Stand-in for AdMob 20.x com.google.android.gms.ads.AdInspectorError (the served
// play-services-ads 19.x lacks the API the code calls; no ad network is reachable here).
package com.google.android.gms.ads;

public final class AdInspectorError extends AdError {

    public static final int ERROR_CODE_NOT_IN_TEST_MODE = 1;

    public AdInspectorError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
