// Stand-in for the Pangle (TikTok) SDK's com.bytedance.sdk.openadsdk.TTFeedAd (not served; no ad
// network is reachable here). No load succeeds (see TTAdManager), so none exists.
package com.bytedance.sdk.openadsdk;

public interface TTFeedAd extends TTNativeAd {

    void setVideoAdListener(VideoAdListener listener);

    interface VideoAdListener {
        void onVideoLoad(TTFeedAd ad);

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay(TTFeedAd ad);

        void onVideoAdPaused(TTFeedAd ad);

        void onVideoAdContinuePlay(TTFeedAd ad);

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete(TTFeedAd ad);
    }
}
