/*
 * Gives typed access to the four required children of the LayoutRes.form layout under a
 * LinearLayout root: two TextViews, an EditText and a MaterialButton. inflate builds the tree
 * without attaching it, adds it to parent on request and delegates to bind. bind resolves the
 * children in a fixed order and throws on the first id that is absent.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ResourceIds;

// Text Form with Button
public final class FormBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /**
     * Holds the TextView found under ResourceIds.labelText.
     */
    @NonNull
    public final TextView buttonPost;

    /**
     * Holds the EditText found under ResourceIds.inputField.
     */
    @NonNull
    public final EditText editPost;

    @NonNull
    public final TextView hintText;

    @NonNull
    public final MaterialButton submitButton;

    private FormBinding(@NonNull LinearLayout rootView, @NonNull TextView labelText,
                        @NonNull EditText inputField, @NonNull TextView hintText,
                        @NonNull MaterialButton submitButton) {
        this.rootView = rootView;
        this.buttonPost = labelText;
        this.editPost = inputField;
        this.hintText = hintText;
        this.submitButton = submitButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FormBinding inflate(@NonNull LayoutInflater inflater,
                                      @Nullable ViewGroup parent, boolean attachToParent) {
        final View root = inflater.inflate(LayoutRes.form, parent, false);
        // A true attachToParent requires a non-null parent, since addView is called on it.
        if(attachToParent)
            parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static FormBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run as labelText, inputField, hintText, submitButton; if several are missing,
        // only the first in this order is reported.
        missingId: {
            id = ResourceIds.labelText;
            TextView labelText = (TextView)rootView.findViewById(id);
            if(labelText == null)
                break missingId;
            id = ResourceIds.inputField;
            EditText inputField = (EditText)rootView.findViewById(id);
            if(inputField == null)
                break missingId;
            id = ResourceIds.hintText;
            TextView hintText = (TextView)rootView.findViewById(id);
            if(hintText == null)
                break missingId;
            id = ResourceIds.submitButton;
            MaterialButton submitButton = (MaterialButton)rootView.findViewById(id);
            if(submitButton == null)
                break missingId;
            // The root must be a LinearLayout, or this cast throws ClassCastException after every
            // lookup has passed.
            return new FormBinding((LinearLayout)rootView, labelText, inputField, hintText,
                    submitButton);
        }
        // id still holds the id whose lookup broke out of the block.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
