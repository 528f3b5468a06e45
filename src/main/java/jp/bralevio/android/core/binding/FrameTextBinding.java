/*
 * Wraps an already inflated FrameLayout root and its one required TextView. There is no inflate
 * method, so callers must supply the root to bind themselves.
 */
package jp.bralevio.android.core.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.ResourceIds;

// Frame Text layout
public final class FrameTextBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;

    /**
     * Same object as rootView rather than a separate child, because bind passes the root for both.
     */
    @NonNull
    public final FrameLayout actionButton;

    @NonNull
    public final TextView textView;

    private FrameTextBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout frameContent,
                                @NonNull TextView textView) {
        this.rootView = rootView;
        this.actionButton = frameContent;
        this.textView = textView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FrameTextBinding bind(@NonNull View rootView) {
        // The root view itself serves as the frame content
        FrameLayout frameContent = (FrameLayout)rootView;
        // The root cast just above runs first, so a non-FrameLayout root throws ClassCastException
        // before the TextView is searched for.
        int id = ResourceIds.frameText;
        TextView textView = (TextView)rootView.findViewById(id);
        // A missing ResourceIds.frameText child is reported by its resource name.
        if(textView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // This casts the same object again; rootView and actionButton end up identical.
        return new FrameTextBinding((FrameLayout)rootView, frameContent, textView);
    }
}
