/*
 * Inflates or wraps a radio_frame view tree and exposes its single RadioButton, with a FrameLayout
 * root. inflate creates the tree unattached, adds it to parent only if asked, then calls bind.
 * bind requires radio_button to be present and the root to be a FrameLayout before it builds the
 * binding.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.R;

public final class RadioFrameBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final RadioButton radioButton;

    private RadioFrameBinding(
            @NonNull FrameLayout rootView, @NonNull RadioButton radioButton) {
        this.rootView = rootView;
        this.radioButton = radioButton;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RadioFrameBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Parent supplies layout params only; attaching happens below.
        @NonNull View root = inflater.inflate(R.layout.radio_frame, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RadioFrameBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first view that is missing.
        int id;
        // If radio_button is absent the break skips the return and the exception names that ID.
        missingId: {
            id = R.id.radio_button;
            @Nullable RadioButton radioButton = rootView.findViewById(id);
            if (radioButton == null) {
                break missingId;
            }

            // A root that is not a FrameLayout makes this cast throw ClassCastException.
            return new RadioFrameBinding((FrameLayout) rootView, radioButton);
        }
        @NonNull String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
