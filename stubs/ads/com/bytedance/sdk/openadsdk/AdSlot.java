// Stand-in for the Pangle (TikTok) SDK's com.bytedance.sdk.openadsdk.AdSlot (not served; no ad
// network is reachable here): what a load asks for.
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    AdSlot() {
    }

    public static class Builder {
        /**
         * Setters here drop their values; the real builder keeps them in the built AdSlot.
         */
        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setAdCount(int adCount) {
            return this;
        }

        public Builder setRewardName(String rewardName) {
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot();
        }
    }
}
