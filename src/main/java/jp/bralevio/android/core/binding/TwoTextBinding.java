/*
 * Binds the LayoutRes.layoutTwoText layout: two TextViews under a ConstraintLayout root. The one
 * inflate method inflates against the given parent and delegates to bind, which finds both views
 * by ViewIds constants or throws naming the first id not found.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ViewIds;

public final class TwoTextBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView titleText;

    /**
     * Takes subtitleText before titleText, matching the field order and the argument order used in
     * bind.
     */
    private TwoTextBinding(@NonNull ConstraintLayout root, @NonNull TextView subtitleText,
            @NonNull TextView titleText) {
        this.root = root;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static TwoTextBinding inflate(@NonNull LayoutInflater inflater,
                                         @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only for layout params; attaching is left to addView when requested.
        View root = inflater.inflate(LayoutRes.layoutTwoText, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TwoTextBinding bind(@NonNull View rootView) {
        int id;
        // subText fills subtitleText and is searched first, then mainText fills titleText; id
        // holds the current one, so a break leaves it on the first missing view.
        missingId: {
            id = ViewIds.subText;
            TextView subtitleText = rootView.findViewById(id);
            if (subtitleText == null) {
                break missingId;
            }

            id = ViewIds.mainText;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            // Throws ClassCastException unless rootView is a ConstraintLayout.
            return new TwoTextBinding((ConstraintLayout) rootView, subtitleText, titleText);
        }
        // Reached only after a break, turning the id into a resource name for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
