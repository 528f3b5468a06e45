// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterConfig (not served; no sign-in
// service is reachable here).
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {

    TwitterConfig() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        /**
         * The argument is dropped, as are context and debug, unlike Twitter Kit's builder, which
         * keeps them.
         */
        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig();
        }
    }
}
