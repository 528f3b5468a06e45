/*
 * Wraps a view tree inflated elsewhere, since there is no inflate method, and exposes two
 * ImageViews and a TextView found in it. bind searches firstImage, secondImage and pairLabel in
 * order and builds the binding or throws for the first id missing.
 */
package jp.bralevio.android.core.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.ViewIds;

public final class ImagePairTextBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    /**
     * Holds the view found under firstImage; buttonSettings holds secondImage and textWarningTop
     * holds pairLabel.
     */
    @NonNull
    public final ImageView buttonInvite;

    @NonNull
    public final ImageView buttonSettings;

    @NonNull
    public final TextView textWarningTop;

    private ImagePairTextBinding(@NonNull ConstraintLayout root, @NonNull ImageView imageOne,
            @NonNull ImageView imageTwo, @NonNull TextView label) {
        this.root = root;
        this.buttonInvite = imageOne;
        this.buttonSettings = imageTwo;
        this.textWarningTop = label;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ImagePairTextBinding bind(@NonNull View rootView) {
        int id;
        // id tracks the lookup in progress, so a break leaves it on the missing view; if
        // secondImage is absent, pairLabel is never searched.
        missingId: {
            id = ViewIds.firstImage;
            ImageView imageOne = rootView.findViewById(id);
            if (imageOne == null) {
                break missingId;
            }

            id = ViewIds.secondImage;
            ImageView imageTwo = rootView.findViewById(id);
            if (imageTwo == null) {
                break missingId;
            }

            id = ViewIds.pairLabel;
            TextView label = rootView.findViewById(id);
            if (label == null) {
                break missingId;
            }

            // Throws ClassCastException unless the root is a ConstraintLayout.
            return new ImagePairTextBinding((ConstraintLayout) rootView, imageOne, imageTwo, label);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
