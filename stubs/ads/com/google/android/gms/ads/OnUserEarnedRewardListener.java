// Stand-in for AdMob 20.x com.google.android.gms.ads.OnUserEarnedRewardListener (the served
// play-services-ads 19.x lacks the API the code calls; no ad network is reachable here).
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
