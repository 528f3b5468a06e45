// Stand-in for AdMob 20.x com.google.android.gms.ads.AdRequest (the served play-services-ads 19.x
// lacks the API the code calls; no ad network is reachable here). Extras are accepted; with no
// ad network there is nobody to read them.
package com.google.android.gms.ads;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;
import com.google.android.gms.ads.mediation.customevent.CustomEvent;

public class AdRequest {

    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static class Builder {

        public Builder addNetworkExtrasBundle(Class<? extends MediationExtrasReceiver> adapterClass, Bundle networkExtras) {
            return this;
        }

        public Builder addCustomEventExtrasBundle(Class<? extends CustomEvent> customEventClass, Bundle customEventExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
