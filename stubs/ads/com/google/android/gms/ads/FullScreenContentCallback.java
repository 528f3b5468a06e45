// Stand-in for AdMob 20.x com.google.android.gms.ads.FullScreenContentCallback (the served
// play-services-ads 19.x lacks the API the code calls; no ad network is reachable here).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }
}
