/*
 * Exposes an image and three text views from the LayoutRes.layoutImageDetail layout. Both inflate
 * overloads create the tree and delegate to bind, which finds the children by ViewIds constants
 * and builds the binding through the private constructor, or throws naming the first id not found.
 * The root must be a ConstraintLayout for bind to succeed.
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

public final class ImageDetailBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    /**
     * Holds the view found under itemImage; the constructor names this parameter image.
     */
    @NonNull
    public final ImageView imageAvatar;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView detailText;

    private ImageDetailBinding(@NonNull ConstraintLayout root, @NonNull ImageView image,
            @NonNull TextView subtitleText, @NonNull TextView titleText, @NonNull TextView detailText) {
        this.root = root;
        this.imageAvatar = image;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
        this.detailText = detailText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ImageDetailBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and no attaching, the root is returned detached and without
        // parent-derived layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ImageDetailBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is given only so the inflater can derive layout params; the explicit addView
        // does the attaching, and bind then runs on the same root.
        View root = inflater.inflate(LayoutRes.layoutImageDetail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ImageDetailBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in the order itemImage, subText, itemText, detailText, and id holds the one
        // being searched, so a break leaves id on the first missing view, e.g. itemText when the
        // first two exist.
        missingId: {
            id = ViewIds.itemImage;
            ImageView image = rootView.findViewById(id);
            if (image == null) {
                break missingId;
            }

            id = ViewIds.subText;
            TextView subtitleText = rootView.findViewById(id);
            if (subtitleText == null) {
                break missingId;
            }

            id = ViewIds.itemText;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            id = ViewIds.detailText;
            TextView detailText = rootView.findViewById(id);
            if (detailText == null) {
                break missingId;
            }

            // titleText comes from itemText and subtitleText from subText; the cast fails with
            // ClassCastException for any root that is not a ConstraintLayout.
            return new ImageDetailBinding((ConstraintLayout) rootView, image, subtitleText,
                    titleText, detailText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
