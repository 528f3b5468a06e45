// Stand-in for AdMob 20.x com.google.android.gms.ads.OnAdInspectorClosedListener (the served
// play-services-ads 19.x lacks the API the code calls; no ad network is reachable here).
package com.google.android.gms.ads;

public interface OnAdInspectorClosedListener {
    void onAdInspectorClosed(AdInspectorError error);
}
