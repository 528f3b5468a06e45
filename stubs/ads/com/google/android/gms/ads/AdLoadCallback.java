// Stand-in for AdMob 20.x com.google.android.gms.ads.AdLoadCallback (the served
// play-services-ads 19.x lacks the API the code calls; no ad network is reachable here).
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
