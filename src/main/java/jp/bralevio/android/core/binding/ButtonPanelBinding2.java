/*
 * Gives typed access to the views of the LayoutRes.layoutButtonPanel2 layout: a button, an image,
 * three text views and a separator under a ConstraintLayout root. Both inflate overloads build the
 * view tree and pass it to bind, which finds each child by an id from ViewIds and hands them to
 * the private constructor. bind can also be called on a tree inflated elsewhere. All fields are
 * final, so a binding stays tied to the tree it was built from.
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

import com.google.android.material.button.MaterialButton;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ViewIds;

public final class ButtonPanelBinding2 implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final MaterialButton button;

    @NonNull
    public final ImageView image;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final View separator;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView detailText;

    private ButtonPanelBinding2(@NonNull ConstraintLayout root, @NonNull MaterialButton button,
            @NonNull ImageView image, @NonNull TextView subtitleText, @NonNull TextView titleText,
            @NonNull TextView detailText, @NonNull View separator) {
        this.root = root;
        this.button = button;
        this.image = image;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
        this.detailText = detailText;
        this.separator = separator;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ButtonPanelBinding2 inflate(@NonNull LayoutInflater inflater) {
        // Uses a null parent and no attaching, so the returned root has no parent and no layout
        // params derived from one.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ButtonPanelBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false lets the inflater build the root's layout params from that
        // parent without adding it; addView attaches only when asked, and bind runs on the same
        // root either way.
        View root = inflater.inflate(LayoutRes.layoutButtonPanel2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ButtonPanelBinding2 bind(@NonNull View rootView) {
        int id;
        // Each step stores its id before the lookup, so a null result breaks out of the labelled
        // block with id naming the first missing view in the order below; with actionButton
        // present and panelImage absent, the message names panelImage and later ids are never
        // checked.
        missingId: {
            id = ViewIds.actionButton;
            MaterialButton button = rootView.findViewById(id);
            if (button == null) {
                break missingId;
            }

            id = ViewIds.panelImage;
            ImageView image = rootView.findViewById(id);
            if (image == null) {
                break missingId;
            }

            id = ViewIds.panelSubtitle;
            TextView subtitleText = rootView.findViewById(id);
            if (subtitleText == null) {
                break missingId;
            }

            id = ViewIds.panelTitle;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            id = ViewIds.panelDetail;
            TextView detailText = rootView.findViewById(id);
            if (detailText == null) {
                break missingId;
            }

            id = ViewIds.panelSeparator;
            View separator = rootView.findViewById(id);
            if (separator == null) {
                break missingId;
            }

            // Throws ClassCastException unless rootView itself is a ConstraintLayout; the
            // separator goes last although it is declared before titleText.
            return new ButtonPanelBinding2((ConstraintLayout) rootView, button, image, subtitleText,
                    titleText, detailText, separator);
        }
        // Reached only after a break; the numeric id becomes its resource name for the exception
        // text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
