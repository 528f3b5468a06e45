// Stand-in for AdMob 20.x com.google.android.gms.ads.mediation.Adapter (the served
// play-services-ads 19.x lacks the API the code calls; no ad network is reachable here). This
// stand-in mediates nothing: it never calls an adapter.
package com.google.android.gms.ads.mediation;

import android.content.Context;

import com.google.android.gms.ads.AdError;

import java.util.List;

public abstract class Adapter implements MediationExtrasReceiver {

    public abstract VersionInfo getSDKVersionInfo();

    public abstract VersionInfo getVersionInfo();

    public abstract void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback,
            List<MediationConfiguration> mediationConfigurations);

    public void loadRewardedAd(MediationRewardedAdConfiguration mediationRewardedAdConfiguration,
            MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        callback.onFailure(new AdError(7, getClass().getSimpleName() + " does not support rewarded ads.",
                "com.google.android.gms.ads"));
    }
}
