// Stand-in for the Pangle (TikTok) SDK's com.bytedance.sdk.openadsdk.adapter.MediationAdapterUtil
// (not served; no ad network is reachable here): puts a feed ad's view into its MediaView.
package com.bytedance.sdk.openadsdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTImage;

import java.util.List;

public final class MediationAdapterUtil {

    private MediationAdapterUtil() {
    }

    public static void addNativeFeedMainView(Context context, int imageMode, MediaView mediaView, View adView,
            List<TTImage> imageList) {
        if (adView == null) {
            return;
        }
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        mediaView.removeAllViews();
        mediaView.addView(adView);
    }
}
