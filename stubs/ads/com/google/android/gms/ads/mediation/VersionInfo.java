// Stand-in for AdMob 20.x com.google.android.gms.ads.mediation.VersionInfo (the served
// play-services-ads 19.x lacks the API the code calls; no ad network is reachable here). This
// stand-in mediates nothing: it never calls an adapter.
package com.google.android.gms.ads.mediation;

public class VersionInfo {

    private final int majorVersion;
    private final int minorVersion;
    private final int microVersion;

    /**
     * Stores the numbers but, unlike AdMob's, offers no getters.
     */
    public VersionInfo(int majorVersion, int minorVersion, int microVersion) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.microVersion = microVersion;
    }
}
