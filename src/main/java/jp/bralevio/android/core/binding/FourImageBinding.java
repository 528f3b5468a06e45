/*
 * Wraps a view tree inflated elsewhere, since there is no inflate method, and exposes four
 * ImageViews found in it. bind searches image1 to image4 in that order and either builds the
 * binding or throws for the first id it cannot find.
 */
package jp.bralevio.android.core.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.ViewIds;

public final class FourImageBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final ImageView imageOne;

    @NonNull
    public final ImageView imageTwo;

    @NonNull
    public final ImageView imageThree;

    @NonNull
    public final ImageView imageFour;

    private FourImageBinding(@NonNull ConstraintLayout root, @NonNull ImageView imageOne,
            @NonNull ImageView imageTwo, @NonNull ImageView imageThree, @NonNull ImageView imageFour) {
        this.root = root;
        this.imageOne = imageOne;
        this.imageTwo = imageTwo;
        this.imageThree = imageThree;
        this.imageFour = imageFour;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static FourImageBinding bind(@NonNull View rootView) {
        // id keeps the last id searched, so after a break it identifies the missing view; if
        // image1 and image2 are found but image3 is not, the message names image3 and image4 is
        // never looked up.
        int id;
        missingId: {
            id = ViewIds.image1;
            ImageView imageOne = rootView.findViewById(id);
            if (imageOne == null) {
                break missingId;
            }

            id = ViewIds.image2;
            ImageView imageTwo = rootView.findViewById(id);
            if (imageTwo == null) {
                break missingId;
            }

            id = ViewIds.image3;
            ImageView imageThree = rootView.findViewById(id);
            if (imageThree == null) {
                break missingId;
            }

            id = ViewIds.image4;
            ImageView imageFour = rootView.findViewById(id);
            if (imageFour == null) {
                break missingId;
            }

            // Throws ClassCastException if rootView is not a ConstraintLayout, even when all four
            // images were found.
            return new FourImageBinding((ConstraintLayout) rootView, imageOne, imageTwo,
                    imageThree, imageFour);
        }
        // Only reached through a break, so id is never left unset here.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
