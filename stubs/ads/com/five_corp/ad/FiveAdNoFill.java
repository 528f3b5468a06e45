// Part of the Five SDK stand-in (not served; no ad network is reachable here). Not a Five class:
// it answers a load with onFiveAdError(NO_AD) on the main looper.
package com.five_corp.ad;

import android.os.Handler;
import android.os.Looper;

final class FiveAdNoFill {

    private FiveAdNoFill() {
    }

    static void post(FiveAdInterface ad) {
        new Handler(Looper.getMainLooper()).post(() -> {
            FiveAdListener listener = ad.getListener();
            if (listener != null) {
                listener.onFiveAdError(ad, FiveAdListener.ErrorCode.NO_AD);
            }
        });
    }
}
