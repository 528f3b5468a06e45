// Stand-in for AdMob 20.x com.google.android.gms.ads.nativead.NativeAd (the served
// play-services-ads 19.x lacks the API the code calls; no ad network is reachable here). No
// native ad is ever loaded (see AdLoader), so nothing makes one.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public abstract class NativeAd {

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract Image getIcon();

    public abstract void destroy();

    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();

        public abstract double getScale();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
