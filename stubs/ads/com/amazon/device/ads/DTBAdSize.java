// Stand-in for Amazon Publisher Services (APS) com.amazon.device.ads.DTBAdSize (not served; no ad
// network is reachable here).
package com.amazon.device.ads;

public class DTBAdSize {

    private final int width;
    private final int height;
    private final String slotUUID;

    public DTBAdSize(int width, int height, String slotUUID) {
        this.width = width;
        this.height = height;
        this.slotUUID = slotUUID;
    }
}
