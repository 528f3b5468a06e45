// Stand-in for AdMob 20.x com.google.android.gms.ads.AdView (the served play-services-ads 19.x
// lacks the API the code calls; no ad network is reachable here): a banner that stays empty.
// Each load ends in "no fill" through the AdListener, on the main looper, unless destroyed first.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        NoFill.post(() -> {
            if (!destroyed && adListener != null) {
                adListener.onAdFailedToLoad(NoFill.error());
            }
        });
    }

    /**
     * Empty here; AdMob's pause halts the banner's extra processing until resume.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
    }
}
