// Stand-in for AdMob 20.x com.google.android.gms.ads.mediation.MediationRewardedAdCallback (the served
// play-services-ads 19.x lacks the API the code calls; no ad network is reachable here). This
// stand-in mediates nothing: it never calls an adapter.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface MediationRewardedAdCallback extends MediationAdCallback {
    void onAdFailedToShow(String errorMessage);

    void onUserEarnedReward(RewardItem rewardItem);

    void onVideoStart();

    void onVideoComplete();
}
