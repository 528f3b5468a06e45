/*
 * Binds the LayoutRes.layoutRadioButton2 layout: a RadioButton, an ImageView and a TextView under
 * a ConstraintLayout root. The one inflate method inflates against the given parent and calls
 * bind, which finds the three children by ViewIds constants and passes them to the private
 * constructor, or throws naming the first id not found.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ViewIds;

public final class RadioButtonBinding2 implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    /**
     * Found under radioButton; image comes from radioImage and label from labelText.
     */
    @NonNull
    public final RadioButton radioButton;

    @NonNull
    public final ImageView image;

    @NonNull
    public final TextView label;

    private RadioButtonBinding2(@NonNull ConstraintLayout root, @NonNull RadioButton radioButton,
            @NonNull ImageView image, @NonNull TextView label) {
        this.root = root;
        this.radioButton = radioButton;
        this.image = image;
        this.label = label;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static RadioButtonBinding2 inflate(@NonNull LayoutInflater inflater,
                                           @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed with false so layout params come from it without attaching; addView
        // attaches only when requested.
        View root = inflater.inflate(LayoutRes.layoutRadioButton2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RadioButtonBinding2 bind(@NonNull View rootView) {
        int id;
        // id is set before each lookup in the order radioButton, radioImage, labelText, so a break
        // leaves it on the first missing view; if radioImage is absent, the message names it and
        // labelText is not searched.
        missingId: {
            id = ViewIds.radioButton;
            RadioButton radioButton = rootView.findViewById(id);
            if (radioButton == null) {
                break missingId;
            }

            id = ViewIds.radioImage;
            ImageView image = rootView.findViewById(id);
            if (image == null) {
                break missingId;
            }

            id = ViewIds.labelText;
            TextView label = rootView.findViewById(id);
            if (label == null) {
                break missingId;
            }

            // The cast needs a ConstraintLayout root, otherwise ClassCastException is thrown.
            return new RadioButtonBinding2((ConstraintLayout) rootView, radioButton, image, label);
        }
        // Reached only after a break, turning the id into a resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
