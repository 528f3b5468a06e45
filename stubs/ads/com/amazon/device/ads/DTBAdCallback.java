// Stand-in for Amazon Publisher Services (APS) com.amazon.device.ads.DTBAdCallback (not served;
// no ad network is reachable here).
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError adError);

    void onSuccess(DTBAdResponse dtbAdResponse);
}
