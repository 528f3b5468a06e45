// Stand-in for Amazon Publisher Services (APS) com.amazon.device.ads.AdRegistration (not served;
// no ad network is reachable here). Registering never throws and reaches nobody.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {

    private static AdRegistration instance;

    private AdRegistration() {
    }

    /**
     * Ignores appKey and context; the real call registers the key.
     */
    public static synchronized AdRegistration getInstance(String appKey, Context context) {
        if (instance == null) {
            instance = new AdRegistration();
        }
        return instance;
    }

    public static void enableLogging(boolean enable) {
    }

    public static void enableTesting(boolean enable) {
    }
}
