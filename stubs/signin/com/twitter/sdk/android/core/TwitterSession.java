// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterSession (not served; no sign-in
// service is reachable here). Sign-in never succeeds (see TwitterAuthClient), so nothing makes one.
package com.twitter.sdk.android.core;

public class TwitterSession {

    private final TwitterAuthToken authToken;

    public TwitterSession(TwitterAuthToken authToken) {
        this.authToken = authToken;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }
}
