// Stand-in for the Five SDK's com.five_corp.ad.FiveAdFormat (not served; no ad network is
// reachable here).
package com.five_corp.ad;

public enum FiveAdFormat {
    CUSTOM_LAYOUT,
    INTERSTITIAL_LANDSCAPE,
    INTERSTITIAL_PORTRAIT,
    VIDEO_REWARD
}
