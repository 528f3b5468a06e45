// Stand-in for the Five SDK's com.five_corp.ad.FiveAdNative (not served; no ad network is
// reachable here). The project hands a loaded one to a list as its View, so here it is a view:
// an empty one whose loads end in onFiveAdError(NO_AD), on the main looper.
package com.five_corp.ad;

import android.content.Context;
import android.widget.FrameLayout;

public class FiveAdNative extends FrameLayout implements FiveAdInterface {

    private final String slotId;
    private FiveAdListener listener;

    public FiveAdNative(Context context, String slotId) {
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
