// Stand-in for Amazon Publisher Services (APS) com.amazon.device.ads.DTBAdResponse (not served; no
// ad network is reachable here). No bid ever succeeds (see DTBAdRequest), so nothing makes one.
package com.amazon.device.ads;

import android.os.Bundle;

public class DTBAdResponse {

    DTBAdResponse() {
    }

    public Bundle getRenderingBundle() {
        // Always empty; a real bid fills it.
        return new Bundle();
    }
}
