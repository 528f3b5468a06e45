// Stand-in for the nend AdMob mediation adapter com.google.ads.mediation.nend.NendAdapter (not
// served; no ad network is reachable here). Only its class (the key of its extras) and its
// interstitial types are used; the AdMob stand-in never calls it.
package com.google.ads.mediation.nend;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class NendAdapter implements MediationExtrasReceiver {

    public enum InterstitialType {
        TYPE_IMAGE,
        TYPE_VIDEO
    }
}
