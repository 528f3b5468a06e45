/*
 * Binds the LayoutRes.layoutLinearLayout layout, whose root is a LinearLayout rather than a
 * ConstraintLayout, exposing three TextViews and an ImageView. The one inflate method inflates
 * against the given parent and delegates to bind, which finds the children by ViewIds constants or
 * throws naming the first id not found.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ViewIds;

public final class LinearLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    /**
     * Filled from the view with id actionButton and read as a TextView; icon comes from iconImage,
     * subtitleText from summaryText and detailText from labelText.
     */
    @NonNull
    public final TextView titleText;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView detailText;

    private LinearLayoutBinding(@NonNull LinearLayout root, @NonNull TextView titleText,
            @NonNull ImageView icon, @NonNull TextView subtitleText, @NonNull TextView detailText) {
        this.root = root;
        this.titleText = titleText;
        this.icon = icon;
        this.subtitleText = subtitleText;
        this.detailText = detailText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static LinearLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false lets the inflater derive layout params without attaching;
        // addView attaches only when asked.
        View root = inflater.inflate(LayoutRes.layoutLinearLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LinearLayoutBinding bind(@NonNull View rootView) {
        int id;
        // id is assigned before each lookup, so a break leaves it on the first missing view; with
        // actionButton and iconImage found but summaryText absent, the message names summaryText.
        missingId: {
            id = ViewIds.actionButton;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            id = ViewIds.iconImage;
            ImageView icon = rootView.findViewById(id);
            if (icon == null) {
                break missingId;
            }

            id = ViewIds.summaryText;
            TextView subtitleText = rootView.findViewById(id);
            if (subtitleText == null) {
                break missingId;
            }

            id = ViewIds.labelText;
            TextView detailText = rootView.findViewById(id);
            if (detailText == null) {
                break missingId;
            }

            // The cast requires the root to be a LinearLayout, otherwise ClassCastException is
            // thrown even when all four children exist.
            return new LinearLayoutBinding((LinearLayout) rootView, titleText, icon, subtitleText,
                    detailText);
        }
        // Reached only after a break; the id becomes its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
