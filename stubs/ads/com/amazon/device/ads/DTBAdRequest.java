// Stand-in for Amazon Publisher Services (APS) com.amazon.device.ads.DTBAdRequest (not served; no
// ad network is reachable here): every bid request ends in "no fill" through onFailure, on the
// main looper, unless stopped first. Auto refresh is accepted and never requests again.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {

    private boolean stopped;

    public DTBAdRequest() {
    }

    /**
     * Sizes are ignored here; the real request bids for these slots.
     */
    public void setSizes(DTBAdSize... sizes) {
    }

    public void setAutoRefresh(int refreshSeconds) {
    }

    public void loadAd(DTBAdCallback callback) {
        stopped = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!stopped) {
                callback.onFailure(new AdError(AdError.ErrorCode.NO_FILL, "No fill."));
            }
        });
    }

    public void stop() {
        stopped = true;
    }
}
