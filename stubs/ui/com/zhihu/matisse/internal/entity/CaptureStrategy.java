// Stand-in for Matisse (com.zhihu.matisse, not served): where a photo taken from the picker would
// be saved. The system picker (see Matisse) offers no camera, so this stand-in only keeps it.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {

    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
