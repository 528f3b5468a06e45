/*
 * Binds a card with two ImageViews and two TextViews under a ConstraintLayout root, either by
 * inflating LayoutRes.cardItem or by wrapping a view that already exists. Both paths end in bind,
 * so they check the same four ids in the same order and fail the same way.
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
import jp.bralevio.android.core.ResourceIdBlockS;

public final class CardItemBinding implements ViewBinding {
    @NonNull private final ConstraintLayout rootView;
    public final ImageView thumbnail;
    public final ImageView imageIndicator;
    public final TextView subtitle;
    public final TextView title;

    private CardItemBinding(@NonNull ConstraintLayout rootView,
            ImageView firstImage,
            ImageView secondImage,
            TextView firstText,
            TextView secondText) {
        this.rootView = rootView;
        this.thumbnail = firstImage;
        this.imageIndicator = secondImage;
        // The first text id fills subtitle and the second fills title, so the field order does not
        // follow the lookup order.
        this.subtitle = firstText;
        this.title = secondText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CardItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach set to false still lets a non-null parent supply layout params for
        // the root. The actual attach is left to the caller's flag below.
        View root = inflater.inflate(LayoutRes.cardItem, parent, false);
        // When attachToParent is true, parent must be non-null, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any addView, so a missing child throws while the card is already a child
        // of the parent.
        return bind(root);
    }

    @NonNull
    public static CardItemBinding bind(@NonNull View root) {
        // The four ids are checked one by one, and the first one that findViewById cannot find
        // under root ends bind with a NullPointerException carrying that id's resource name.
        int id = ResourceIdBlockS.cardItemFirstImage;
        ImageView firstImage = root.findViewById(id);
        if (firstImage == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.cardItemSecondImage;
        ImageView secondImage = root.findViewById(id);
        if (secondImage == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.cardItemFirstText;
        TextView firstText = root.findViewById(id);
        if (firstText == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.cardItemSecondText;
        TextView secondText = root.findViewById(id);
        if (secondText == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        // The root is cast only after all four children were found; a root of another class throws
        // ClassCastException here.
        return new CardItemBinding((ConstraintLayout) root,
                firstImage,
                secondImage,
                firstText,
                secondText);
    }
}
