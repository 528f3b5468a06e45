// Stand-in for the nend AdMob mediation adapter's
// com.google.ads.mediation.nend.NendExtrasBundleBuilder (not served; no ad network is reachable
// here): the extras naming the interstitial type.
package com.google.ads.mediation.nend;

import android.os.Bundle;

public class NendExtrasBundleBuilder {

    private NendAdapter.InterstitialType interstitialType = NendAdapter.InterstitialType.TYPE_IMAGE;

    public NendExtrasBundleBuilder setInterstitialType(NendAdapter.InterstitialType interstitialType) {
        this.interstitialType = interstitialType;
        return this;
    }

    public Bundle build() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("interstitialType", interstitialType);
        return bundle;
    }
}
