// Stand-in for AdMob 20.x com.google.android.gms.ads.mediation.customevent.CustomEvent (the served
// play-services-ads 19.x lacks the API the code calls; no ad network is reachable here). This
// stand-in mediates nothing: it never calls an adapter.
package com.google.android.gms.ads.mediation.customevent;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public interface CustomEvent extends MediationExtrasReceiver {
    void onDestroy();

    void onPause();

    void onResume();
}
