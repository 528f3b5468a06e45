// Stand-in for the Pangle (TikTok) SDK's com.bytedance.sdk.openadsdk.TTImage (not served; no ad
// network is reachable here): an image of an ad.
package com.bytedance.sdk.openadsdk;

public class TTImage {

    private final int width;
    private final int height;
    private final String imageUrl;

    public TTImage(int width, int height, String imageUrl) {
        this.width = width;
        this.height = height;
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isValid() {
        return width > 0 && height > 0 && imageUrl != null && !imageUrl.isEmpty();
    }
}
