// Stand-in for the Pangle (TikTok) SDK's com.bytedance.sdk.openadsdk.adapter.MediaView (not
// served; no ad network is reachable here): the view holding a feed ad's main view.
package com.bytedance.sdk.openadsdk.adapter;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }
}
