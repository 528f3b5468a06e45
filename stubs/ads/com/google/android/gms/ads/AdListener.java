// Stand-in for AdMob 20.x com.google.android.gms.ads.AdListener (the served play-services-ads
// 19.x lacks the API the code calls; no ad network is reachable here).
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }

    public void onAdClosed() {
    }
}
