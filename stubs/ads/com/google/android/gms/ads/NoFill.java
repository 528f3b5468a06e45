// Part of the AdMob 20.x stand-in (the served play-services-ads 19.x lacks the API the code
// calls, and no ad network is reachable here). Not an AdMob class: it delivers the "no fill"
// answer of every load, asynchronously on the main looper, as the SDK would.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill {

    static final String DOMAIN = "com.google.android.gms.ads";

    private NoFill() {
    }

    static LoadAdError error() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", DOMAIN, null);
    }

    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
