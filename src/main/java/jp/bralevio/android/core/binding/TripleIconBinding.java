/*
 * Binds a ConstraintLayout holding three ImageViews, found by the first, second and third icon ids
 * and stored as imageView, imageRemove and imageEdit. inflate builds LayoutRes.tripleIcon,
 * attaches it to the parent only when asked, and calls bind, which throws NullPointerException
 * naming the first missing id.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ResourceIdBlockS;

public final class TripleIconBinding implements ViewBinding {
    @NonNull private final ConstraintLayout rootView;
    /**
     * Despite its name, this is one of the three child icons, not the root; the root is reachable
     * only through getRoot.
     */
    public final ImageView imageView;
    public final ImageView imageRemove;
    public final ImageView imageEdit;

    private TripleIconBinding(@NonNull ConstraintLayout rootView,
            ImageView firstIcon,
            ImageView secondIcon,
            ImageView thirdIcon) {
        this.rootView = rootView;
        this.imageView = firstIcon;
        this.imageRemove = secondIcon;
        this.imageEdit = thirdIcon;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TripleIconBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The root is inflated unattached so a non-null parent only supplies layout params. A true
        // attachToParent with a null parent makes addView throw NullPointerException.
        View root = inflater.inflate(LayoutRes.tripleIcon, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TripleIconBinding bind(@NonNull View root) {
        // The icons are checked first, second, third; if the first and third ids are both missing,
        // the message names the first.
        int id = ResourceIdBlockS.tripleIconFirstIcon;
        ImageView firstIcon = root.findViewById(id);
        if (firstIcon == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.tripleIconSecondIcon;
        ImageView secondIcon = root.findViewById(id);
        if (secondIcon == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.tripleIconThirdIcon;
        ImageView thirdIcon = root.findViewById(id);
        if (thirdIcon == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        // The cast runs after all three lookups and throws ClassCastException if the root is not a
        // ConstraintLayout.
        return new TripleIconBinding((ConstraintLayout) root,
                firstIcon,
                secondIcon,
                thirdIcon);
    }
}
