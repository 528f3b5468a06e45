// Stand-in for the Pangle (TikTok) SDK's com.bytedance.sdk.openadsdk.TTAdSdk (not served; no ad
// network is reachable here). Initialising never throws and reaches nobody.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    private static final TTAdManager AD_MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    /**
     * The config is ignored; the real init applies it.
     */
    public static void init(Context context, TTAdConfig config) {
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }
}
