/*
 * Exposes typed views of a ConstraintLayout-rooted layout: four TextViews, an ImageView, and the
 * root repeated as layoutContent. The one-argument inflate forwards with no parent and no attach.
 * The three-argument inflate builds the tree from LayoutRes.layoutTextImage and passes it to bind.
 * bind finds each child by id in field order and throws a NullPointerException naming the first
 * missing id.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ViewIds;

public final class TextImageBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final TextView subtitleView;

    @NonNull
    public final ImageView icon;

    /**
     * Same object as the root, so getRoot() and layoutContent return one view.
     */
    @NonNull
    public final ConstraintLayout layoutContent;

    /**
     * buttonShowDetails and buttonContactUs are plain TextViews taken from ViewIds.primaryLabel
     * and secondaryLabel.
     */
    @NonNull
    public final TextView buttonShowDetails;

    @NonNull
    public final TextView buttonContactUs;

    private TextImageBinding(@NonNull ConstraintLayout rootView, @NonNull TextView titleView,
        @NonNull TextView subtitleView, @NonNull ImageView icon,
        @NonNull ConstraintLayout container, @NonNull TextView primaryLabel,
        @NonNull TextView secondaryLabel) {
        this.rootView = rootView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.icon = icon;
        this.layoutContent = container;
        this.buttonShowDetails = primaryLabel;
        this.buttonContactUs = secondaryLabel;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TextImageBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the inflater builds no layout params from a container, so the
        // layout_ attributes on the root element are not applied until the caller gives the view
        // params or adds it somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TextImageBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutRes.layoutTextImage, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TextImageBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id for the error below.
        int id;
        // The five lookups run in order. For example, a tree missing only secondaryLabel passes
        // the first four checks and the container cast before failing on secondaryLabel.
        missingId: {
            id = ViewIds.titleView;
            TextView titleView = rootView.findViewById(id);
            if (titleView == null) {
                break missingId;
            }

            id = ViewIds.subtitleView;
            TextView subtitleView = rootView.findViewById(id);
            if (subtitleView == null) {
                break missingId;
            }

            id = ViewIds.icon;
            ImageView icon = rootView.findViewById(id);
            if (icon == null) {
                break missingId;
            }

            // A root that is not a ConstraintLayout fails here with ClassCastException once
            // titleView, subtitleView and icon have been found.
            ConstraintLayout container = (ConstraintLayout) rootView;

            id = ViewIds.primaryLabel;
            TextView primaryLabel = rootView.findViewById(id);
            if (primaryLabel == null) {
                break missingId;
            }

            id = ViewIds.secondaryLabel;
            TextView secondaryLabel = rootView.findViewById(id);
            if (secondaryLabel == null) {
                break missingId;
            }

            return new TextImageBinding((ConstraintLayout) rootView, titleView, subtitleView, icon,
                container, primaryLabel, secondaryLabel);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
