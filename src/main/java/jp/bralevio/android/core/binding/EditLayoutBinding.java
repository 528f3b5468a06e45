/*
 * Inflates or wraps an edit_layout view tree and exposes its search field, clear image and root as
 * typed fields. Both inflate overloads funnel into bind, which looks up each required child by ID
 * and throws if one is absent, so every returned binding holds non-null views. The root must be a
 * ConstraintLayout, and editLayout is that same root object rather than a child.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.R;

public final class EditLayoutBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final EditText editSearch;

    @NonNull
    public final ImageView imageSearchClear;

    @NonNull
    public final ConstraintLayout editLayout;

    private EditLayoutBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull EditText editText,
            @NonNull ImageView imageView,
            @NonNull ConstraintLayout editLayout) {
        this.rootView = rootView;
        this.editSearch = editText;
        this.imageSearchClear = imageView;
        this.editLayout = editLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EditLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EditLayoutBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attachToParent false lets the inflater build layout params from
        // parent while leaving attachment to the explicit addView below.
        @NonNull View root = inflater.inflate(R.layout.edit_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EditLayoutBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first view that is missing.
        int id;
        // A failed lookup breaks out of this block with id still naming the missing view, so the
        // code after it reports exactly that ID; a full pass returns from inside and never reaches
        // the throw.
        missingId: {
            id = R.id.edit_input;
            @Nullable EditText editText = rootView.findViewById(id);
            if (editText == null) {
                break missingId;
            }

            id = R.id.edit_image;
            @Nullable ImageView imageView = rootView.findViewById(id);
            if (imageView == null) {
                break missingId;
            }

            // A root that is not a ConstraintLayout makes this cast throw ClassCastException
            // instead of the missing-view error.
            ConstraintLayout editLayout = (ConstraintLayout) rootView;

            return new EditLayoutBinding((ConstraintLayout) rootView, editText, imageView,
                    editLayout);
        }
        @NonNull String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
