// Stand-in for AdMob 20.x com.google.android.gms.ads.MobileAds (the served play-services-ads 19.x
// lacks the API the code calls; no ad network is reachable here). Initialising does nothing and
// never throws; the ad inspector never opens: its listener hears of an error.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }

    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        NoFill.post(() -> listener.onAdInspectorClosed(
                new AdInspectorError(AdInspectorError.ERROR_CODE_NOT_IN_TEST_MODE, "Ad inspector is unavailable.", NoFill.DOMAIN)));
    }
}
