// Stand-in for Twitter Kit's com.twitter.sdk.android.core.Twitter (not served; no sign-in
// service is reachable here). Initialising never throws and reaches nobody.
package com.twitter.sdk.android.core;

public class Twitter {

    private Twitter() {
    }

    /**
     * Empty here, unlike Twitter Kit, which sets up its shared instance.
     */
    public static void initialize(TwitterConfig config) {
    }
}
