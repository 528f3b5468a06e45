/*
 * Binds a layout whose root is a FrameLayout and whose only required child is a TextView under
 * ViewIds.message. inflate builds the tree from LayoutRes.layoutFrameText, and bind resolves the
 * child, throwing a NullPointerException with the id's resource name when it is absent.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ViewIds;

public final class FrameTextBinding2 implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView message;

    private FrameTextBinding2(@NonNull FrameLayout rootView, @NonNull TextView message) {
        this.rootView = rootView;
        this.message = message;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FrameTextBinding2 inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutRes.layoutFrameText, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FrameTextBinding2 bind(@NonNull View rootView) {
        // With a single lookup, no labelled block is needed and the error is raised inline.
        int id = ViewIds.message;
        TextView message = rootView.findViewById(id);
        if (message == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The root cast happens after the lookup, so a root of another type that still contains
        // the child fails with ClassCastException.
        return new FrameTextBinding2((FrameLayout) rootView, message);
    }
}
