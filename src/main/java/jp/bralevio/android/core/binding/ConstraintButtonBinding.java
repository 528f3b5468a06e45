/*
 * Gives typed access to the five required children of the LayoutRes.constraintButton layout, whose
 * root is a ConstraintLayout. inflate builds the tree without attaching it, adds the root to
 * parent only on request, then hands the root to bind. bind looks up each child by id and either
 * builds an immutable binding or throws, naming the first id it could not find. The constructor is
 * private, so inflate and bind are the only ways to get an instance.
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
import jp.bralevio.android.core.ResourceIds;

// Constraint Button with Icon
public final class ConstraintButtonBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Holds the MaterialButton found under ResourceIds.button; the field names here differ from
     * the id names, so bind is where the two are matched.
     */
    @NonNull
    public final MaterialButton buttonAction;

    /**
     * Holds the ImageView found under ResourceIds.icon.
     */
    @NonNull
    public final ImageView imageAvatar;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView valueText;

    private ConstraintButtonBinding(@NonNull ConstraintLayout rootView,
                                    @NonNull MaterialButton button, @NonNull ImageView icon,
                                    @NonNull TextView titleText, @NonNull TextView subtitleText,
                                    @NonNull TextView valueText) {
        this.rootView = rootView;
        this.buttonAction = button;
        this.imageAvatar = icon;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.valueText = valueText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ConstraintButtonBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false lets the inflater take layout params for the root from parent
        // while leaving attachment to the next step.
        final View root = inflater.inflate(LayoutRes.constraintButton, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it
        // directly.
        if(attachToParent)
            parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ConstraintButtonBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup sets id before searching, so a break leaves id holding exactly the id that
        // failed; lookups stop at the first missing view.
        missingId: {
            id = ResourceIds.button;
            MaterialButton button = (MaterialButton)rootView.findViewById(id);
            if(button == null)
                break missingId;
            id = ResourceIds.icon;
            ImageView icon = (ImageView)rootView.findViewById(id);
            if(icon == null)
                break missingId;
            id = ResourceIds.titleText;
            TextView titleText = (TextView)rootView.findViewById(id);
            if(titleText == null)
                break missingId;
            id = ResourceIds.subtitleText;
            TextView subtitleText = (TextView)rootView.findViewById(id);
            if(subtitleText == null)
                break missingId;
            id = ResourceIds.valueText;
            TextView valueText = (TextView)rootView.findViewById(id);
            if(valueText == null)
                break missingId;
            // The root itself must be a ConstraintLayout; any other root type fails this cast with
            // ClassCastException instead of the missing-view exception.
            return new ConstraintButtonBinding((ConstraintLayout)rootView, button, icon,
                    titleText, subtitleText, valueText);
        }
        // Only a break reaches this point, so getResourceName resolves the failing id into a
        // readable name for the message.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
