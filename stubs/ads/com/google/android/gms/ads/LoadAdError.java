// Stand-in for AdMob 20.x com.google.android.gms.ads.LoadAdError (the served play-services-ads
// 19.x lacks the API the code calls; no ad network is reachable here).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain, AdError cause) {
        super(code, message, domain, cause);
    }
}
