// Stand-in for the Pangle (TikTok) SDK's com.bytedance.sdk.openadsdk.TTAdConfig (not served; no
// ad network is reachable here).
package com.bytedance.sdk.openadsdk;

public final class TTAdConfig {

    TTAdConfig() {
    }

    public static class Builder {
        /**
         * Settings are dropped here; the real builder keeps them.
         */
        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
