// Stand-in for the Pangle (TikTok) SDK's com.bytedance.sdk.openadsdk.TTAdManager (not served; no
// ad network is reachable here): every load ends in onError(20001, no fill), on the main looper.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdManager {

    /** Pangle's "no ad" error code. */
    static final int NO_AD = 20001;

    TTAdManager() {
    }

    /**
     * A fixed value; the real SDK reports its own version.
     */
    public String getSDKVersion() {
        return "0.0.0";
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative() {
            @Override
            public void loadFeedAd(AdSlot adSlot, FeedAdListener listener) {
                noFill(() -> listener.onError(NO_AD, "no ad"));
            }

            @Override
            public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
                noFill(() -> listener.onError(NO_AD, "no ad"));
            }

            @Override
            public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
                noFill(() -> listener.onError(NO_AD, "no ad"));
            }
        };
    }

    private static void noFill(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
