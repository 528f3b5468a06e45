// Stand-in for the Five SDK's com.five_corp.ad.FiveAd (not served; no ad network is reachable
// here). Initialising never throws and reaches nobody.
package com.five_corp.ad;

import android.content.Context;

public class FiveAd {

    private FiveAd() {
    }

    public static void initialize(Context context, FiveAdConfig config) {
    }
}
