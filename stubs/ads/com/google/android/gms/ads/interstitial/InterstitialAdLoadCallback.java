// Stand-in for AdMob 20.x com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback (the
// served play-services-ads 19.x lacks the API the code calls; no ad network is reachable here).
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
