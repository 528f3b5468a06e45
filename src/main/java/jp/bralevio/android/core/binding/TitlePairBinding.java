/*
 * Inflates or wraps a title_pair view tree with a ConstraintLayout root and exposes its two text
 * views as typed fields. inflate builds the tree unattached, adds it to parent on request, and
 * passes the root to bind. bind checks title_pair_text then trailing_text and throws naming the
 * first one missing. The constructor's first text argument becomes titleView and the second
 * becomes subtitleView.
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

import jp.bralevio.android.core.R;

public final class TitlePairBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView subtitleView;

    @NonNull
    public final TextView titleView;

    private TitlePairBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull TextView textView3,
            @NonNull TextView textView5) {
        this.rootView = rootView;
        // Assignments go by parameter name, not position: the second argument, trailing_text,
        // becomes subtitleView.
        this.subtitleView = textView5;
        this.titleView = textView3;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TitlePairBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Using parent only for layout params lets attachToParent decide whether the view is
        // added.
        @NonNull View root = inflater.inflate(R.layout.title_pair, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TitlePairBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first view that is missing.
        int id;
        // If both IDs are missing the break fires at title_pair_text, so that is the name
        // reported.
        missingId: {
            id = R.id.title_pair_text;
            @Nullable TextView textView3 = rootView.findViewById(id);
            if (textView3 == null) {
                break missingId;
            }

            id = R.id.trailing_text;
            @Nullable TextView textView5 = rootView.findViewById(id);
            if (textView5 == null) {
                break missingId;
            }

            return new TitlePairBinding((ConstraintLayout) rootView, textView3, textView5);
        }
        @NonNull String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
