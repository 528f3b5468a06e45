// Stand-in for the Pangle (TikTok) SDK's com.bytedance.sdk.openadsdk.TTAdConstant (not served; no
// ad network is reachable here).
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {
    int VERTICAL = 1;
    int HORIZONTAL = 2;
}
