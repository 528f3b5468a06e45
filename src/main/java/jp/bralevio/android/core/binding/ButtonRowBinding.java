/*
 * Holds references to four children of a ConstraintLayout row: a MaterialButton, an ImageView and
 * two TextViews. The static bind method is the only way to get an instance, and it works only on a
 * row that is already inflated, as when SearchScreenBinding binds the row inside its own layout.
 */
package jp.bralevio.android.core.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

import jp.bralevio.android.core.ResourceIdBlockS;

public final class ButtonRowBinding implements ViewBinding {
    /**
     * Private and reached through getRoot, so callers get the row container typed as
     * ConstraintLayout without casting.
     */
    @NonNull private final ConstraintLayout rootView;
    public final MaterialButton action;
    public final ImageView icon;
    public final TextView title;
    public final TextView message;

    private ButtonRowBinding(@NonNull ConstraintLayout rootView,
            MaterialButton button,
            ImageView image,
            TextView firstText,
            TextView secondText) {
        this.rootView = rootView;
        this.action = button;
        this.icon = image;
        this.title = firstText;
        this.message = secondText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ButtonRowBinding bind(@NonNull View root) {
        // Lookups run button, image, first text, second text. When several are absent, only the
        // first missing one in this order is named in the exception.
        int id = ResourceIdBlockS.buttonRowButton;
        MaterialButton button = root.findViewById(id);
        if (button == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.buttonRowImage;
        ImageView image = root.findViewById(id);
        if (image == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.buttonRowFirstText;
        TextView firstText = root.findViewById(id);
        if (firstText == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.buttonRowSecondText;
        TextView secondText = root.findViewById(id);
        if (secondText == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        // The cast throws ClassCastException when the view passed in is not a ConstraintLayout,
        // even though all four children were found.
        return new ButtonRowBinding((ConstraintLayout) root,
                button,
                image,
                firstText,
                secondText);
    }
}
