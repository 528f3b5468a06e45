// Stand-in for the Five SDK's com.five_corp.ad.FiveAdInterface (not served; no ad network is
// reachable here): loads end in onFiveAdError(NO_AD), on the main looper.
package com.five_corp.ad;

public interface FiveAdInterface {

    void setListener(FiveAdListener listener);

    FiveAdListener getListener();

    void loadAdAsync();

    /** Same as loadAdAsync. */
    void loadAd();
}
