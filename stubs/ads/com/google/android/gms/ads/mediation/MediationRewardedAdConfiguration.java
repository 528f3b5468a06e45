// Stand-in for AdMob 20.x com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration (the served
// play-services-ads 19.x lacks the API the code calls; no ad network is reachable here). This
// stand-in mediates nothing: it never calls an adapter.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class MediationRewardedAdConfiguration {

    private final Context context;
    private final Bundle serverParameters;

    public MediationRewardedAdConfiguration(Context context, Bundle serverParameters) {
        this.context = context;
        this.serverParameters = serverParameters;
    }

    public Context getContext() {
        return context;
    }

    public Bundle getServerParameters() {
        return serverParameters;
    }
}
