// Stand-in for AdMob 20.x com.google.android.gms.ads.AdSize (the served play-services-ads 19.x
// lacks the API the code calls; no ad network is reachable here).
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    /** Height in dp of the anchored adaptive banner this stand-in reports. */
    private static final int ANCHORED_BANNER_HEIGHT = 50;

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Height is always 50 here; AdMob derives it from the width and the device.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, ANCHORED_BANNER_HEIGHT);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
