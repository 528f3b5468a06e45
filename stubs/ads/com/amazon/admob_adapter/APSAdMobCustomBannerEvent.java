// Stand-in for Amazon's AdMob adapter com.amazon.admob_adapter.APSAdMobCustomBannerEvent (not
// served; no ad network is reachable here). Only its class is used, as the key of the extras it
// would read; the AdMob stand-in never calls it.
package com.amazon.admob_adapter;

import com.google.android.gms.ads.mediation.customevent.CustomEvent;

public class APSAdMobCustomBannerEvent implements CustomEvent {

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
