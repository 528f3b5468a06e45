// Stand-in for the Agora RTC SDK's io.agora.rtc.video.VideoCanvas (the real SDK is native code): the view
// a local or remote user's video is bound to.
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
    public static final int RENDER_MODE_HIDDEN = 1;

    public View view;
    public int renderMode;
    public int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
