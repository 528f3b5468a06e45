/*
 * Binds a ConstraintLayout screen with two nested bindings, a TwoColumnTileLayout and two
 * TextViews. bind looks up each child by id and throws NullPointerException for the first one that
 * is missing. For the two nested parts, bind passes the found view to ImageGridBinding.bind and
 * ImagePairTextBinding.bind, and any exception they throw propagates out of this bind unchanged.
 * Both inflate overloads build the tree from LayoutRes.tileGrid before calling bind.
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
import jp.bralevio.android.core.ResourceIdBlockS;
import jp.bralevio.common.view.TwoColumnTileLayout;

public final class TileGridBinding implements ViewBinding {
    @NonNull private final ConstraintLayout rootView;
    public final ImageGridBinding layoutButtons;
    public final ImagePairTextBinding layoutCallToolbar;
    /**
     * Typed as TwoColumnTileLayout, so the view at this id must be that class or a subclass,
     * otherwise the lookup throws ClassCastException.
     */
    public final TwoColumnTileLayout layoutVideoViews;
    public final TextView textWarningBottom;
    /**
     * textWarningBottom is filled from the first text id and secondText from the second.
     */
    public final TextView secondText;

    private TileGridBinding(@NonNull ConstraintLayout rootView,
            ImageGridBinding imageGrid,
            ImagePairTextBinding imagePairText,
            TwoColumnTileLayout tileLayout,
            TextView firstText,
            TextView secondText) {
        this.rootView = rootView;
        this.layoutButtons = imageGrid;
        this.layoutCallToolbar = imagePairText;
        this.layoutVideoViews = tileLayout;
        this.textWarningBottom = firstText;
        this.secondText = secondText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TileGridBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent and no attach, so the root gets no layout params from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TileGridBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated unattached so a non-null parent only supplies layout params. When
        // attachToParent is true the parent must be non-null for the addView below.
        View root = inflater.inflate(LayoutRes.tileGrid, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TileGridBinding bind(@NonNull View root) {
        int id = ResourceIdBlockS.tileGridImageGrid;
        // The nested container is checked for presence first, so if it is absent the message names
        // this screen's id rather than an inner one.
        View imageGridView = root.findViewById(id);
        if (imageGridView == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        // The nested bind runs before the tile layout and texts are checked, so a fault inside the
        // nested part is reported even when later children are also missing.
        ImageGridBinding imageGrid = ImageGridBinding.bind(imageGridView);

        id = ResourceIdBlockS.tileGridImagePairText;
        View imagePairTextView = root.findViewById(id);
        if (imagePairTextView == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        ImagePairTextBinding imagePairText = ImagePairTextBinding.bind(imagePairTextView);

        id = ResourceIdBlockS.tileGridTileLayout;
        TwoColumnTileLayout tileLayout = root.findViewById(id);
        if (tileLayout == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.tileGridFirstText;
        TextView firstText = root.findViewById(id);
        if (firstText == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.tileGridSecondText;
        TextView secondText = root.findViewById(id);
        if (secondText == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        // The root is cast last, after both nested binds and all lookups have succeeded; a root of
        // another class throws ClassCastException.
        return new TileGridBinding((ConstraintLayout) root,
                imageGrid,
                imagePairText,
                tileLayout,
                firstText,
                secondText);
    }
}
