// Stand-in for the Five SDK's com.five_corp.ad.FiveAdCustomLayout (not served; no ad network is
// reachable here): an empty view whose loads end in onFiveAdError(NO_AD), on the main looper.
package com.five_corp.ad;

import android.content.Context;
import android.widget.FrameLayout;

public class FiveAdCustomLayout extends FrameLayout implements FiveAdInterface {

    private final String slotId;
    private FiveAdListener listener;

    /**
     * width is dropped here; the real view sizes the ad from it.
     */
    public FiveAdCustomLayout(Context context, String slotId, int width) {
        super(context);
        this.slotId = slotId;
    }

    @Override
    public void setListener(FiveAdListener listener) {
        this.listener = listener;
    }

    @Override
    public FiveAdListener getListener() {
        return listener;
    }

    @Override
    public void loadAdAsync() {
        FiveAdNoFill.post(this);
    }

    @Override
    public void loadAd() {
        loadAdAsync();
    }
}
