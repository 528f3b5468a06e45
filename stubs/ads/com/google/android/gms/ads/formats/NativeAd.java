// Stand-in for AdMob 20.x com.google.android.gms.ads.formats.NativeAd (the served
// play-services-ads 19.x lacks the API the code calls; no ad network is reachable here): the
// image asset type mediation adapters hand to UnifiedNativeAdMapper.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public interface NativeAd {

    abstract class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();

        public abstract double getScale();
    }
}
