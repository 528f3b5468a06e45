// Stand-in for the Pangle (TikTok) SDK's com.bytedance.sdk.openadsdk.TTFullScreenVideoAd (not
// served; no ad network is reachable here). No load succeeds (see TTAdManager), so none exists.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTFullScreenVideoAd {

    void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener);

    void showFullScreenVideoAd(Activity activity);

    interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
