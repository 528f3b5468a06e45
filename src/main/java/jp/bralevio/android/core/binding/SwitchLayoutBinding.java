/*
 * Inflates or wraps a switch_layout view tree with a ConstraintLayout root, exposing an icon, a
 * SwitchCompat and two text views as typed fields. inflate builds the tree unattached, optionally
 * adds it to parent, and passes the root to bind. bind finds each child by ID, throws naming the
 * first one missing, and reuses the root as the container field. The constructor takes the root
 * twice, once as rootView and once as switchLayout, and both point to the same object.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.R;

public final class SwitchLayoutBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView imageIcon;

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final SwitchCompat switchCompat;

    /**
     * Filled from switch_text.
     */
    @NonNull
    public final TextView valueView;

    /**
     * Filled from trailing_text, an ID that the title_pair layout's binding also looks up.
     */
    @NonNull
    public final TextView labelView;

    private SwitchLayoutBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull ImageView imageView,
            @NonNull ConstraintLayout switchLayout,
            @NonNull SwitchCompat switchView,
            @NonNull TextView textView2,
            @NonNull TextView textView5) {
        this.rootView = rootView;
        this.imageIcon = imageView;
        this.container = switchLayout;
        this.switchCompat = switchView;
        this.valueView = textView2;
        this.labelView = textView5;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SwitchLayoutBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Parent is passed for layout params while attachment is left to the explicit addView.
        @NonNull View root = inflater.inflate(R.layout.switch_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SwitchLayoutBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first view that is missing.
        int id;
        // A failed lookup breaks out with id naming that view, so only the first missing ID is
        // reported.
        missingId: {
            id = R.id.switch_image;
            @Nullable ImageView imageView = rootView.findViewById(id);
            if (imageView == null) {
                break missingId;
            }

            // The cast happens after switch_image is found; a root that is not a ConstraintLayout
            // throws ClassCastException here even if switch_toggle is also missing.
            ConstraintLayout switchLayout = (ConstraintLayout) rootView;

            id = R.id.switch_toggle;
            @Nullable SwitchCompat switchView = rootView.findViewById(id);
            if (switchView == null) {
                break missingId;
            }

            id = R.id.switch_text;
            @Nullable TextView textView2 = rootView.findViewById(id);
            if (textView2 == null) {
                break missingId;
            }

            id = R.id.trailing_text;
            @Nullable TextView textView5 = rootView.findViewById(id);
            if (textView5 == null) {
                break missingId;
            }

            return new SwitchLayoutBinding((ConstraintLayout) rootView, imageView, switchLayout, switchView,
                    textView2, textView5);
        }
        @NonNull String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
