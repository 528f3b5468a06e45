// Stand-in for AdMob 20.x com.google.android.gms.ads.nativead.MediaView (the served
// play-services-ads 19.x lacks the API the code calls; no ad network is reachable here): an
// empty view where a native ad's main image or video would go.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
