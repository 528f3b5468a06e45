// Stand-in for the old support library's ContextCompat (com.android.support, not served), which
// MultiSlider 1.2 (io.apptik.widget:multislider, built before AndroidX) calls: the member it calls,
// handed to AndroidX.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {
    public static Drawable getDrawable(Context context, int id) {
        return androidx.core.content.ContextCompat.getDrawable(context, id);
    }
}
