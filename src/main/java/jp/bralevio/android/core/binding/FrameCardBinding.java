/*
 * Gives typed access to the LayoutRes.frameCard layout, whose FrameLayout root holds a
 * MaterialButton, three ImageViews, a ConstraintLayout container and two TextViews. inflate builds
 * the tree without attaching it, attaches it on request and calls bind. bind resolves each child
 * by id, reuses the root itself as the frame container, and throws naming the first missing id.
 * The root can therefore be reached both through getRoot and through layoutBackground.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ResourceIds;

// Frame layout with a button, images and texts
public final class FrameCardBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final MaterialButton button;

    /**
     * Holds the ImageView found under ResourceIds.firstIcon.
     */
    @NonNull
    public final ImageView imageAvatar;

    /**
     * Holds the ImageView found under ResourceIds.icon, the same id that other bindings in this
     * package look up.
     */
    @NonNull
    public final ImageView buttonMenu;

    @NonNull
    public final ImageView thirdIcon;

    /**
     * Same object as rootView, because bind passes the root for both constructor arguments;
     * changes made through either reference affect one FrameLayout.
     */
    @NonNull
    public final FrameLayout layoutBackground;

    @NonNull
    public final ConstraintLayout constraintContainer;

    /**
     * Found under ResourceIds.cardTitleText, not a plain titleText id; subtitleText likewise comes
     * from ResourceIds.cardSubtitleText.
     */
    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    private FrameCardBinding(@NonNull FrameLayout rootView, @NonNull MaterialButton button,
                             @NonNull ImageView firstIcon, @NonNull ImageView secondIcon,
                             @NonNull ImageView thirdIcon, @NonNull FrameLayout frameContainer,
                             @NonNull ConstraintLayout constraintContainer,
                             @NonNull TextView titleText, @NonNull TextView subtitleText) {
        this.rootView = rootView;
        this.button = button;
        this.imageAvatar = firstIcon;
        this.buttonMenu = secondIcon;
        this.thirdIcon = thirdIcon;
        this.layoutBackground = frameContainer;
        this.constraintContainer = constraintContainer;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FrameCardBinding inflate(@NonNull LayoutInflater inflater,
                                           @Nullable ViewGroup parent, boolean attachToParent) {
        final View root = inflater.inflate(LayoutRes.frameCard, parent, false);
        // parent must be non-null when attachToParent is true, because addView is called on it
        // directly.
        if(attachToParent)
            parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static FrameCardBinding bind(@NonNull View rootView) {
        int id;
        // A break carries the current value of id to the error path, so the message names the
        // first child in lookup order that was not found.
        missingId: {
            id = ResourceIds.button;
            MaterialButton button = (MaterialButton)rootView.findViewById(id);
            if(button == null)
                break missingId;
            id = ResourceIds.firstIcon;
            ImageView firstIcon = (ImageView)rootView.findViewById(id);
            if(firstIcon == null)
                break missingId;
            id = ResourceIds.icon;
            ImageView secondIcon = (ImageView)rootView.findViewById(id);
            if(secondIcon == null)
                break missingId;
            id = ResourceIds.thirdIcon;
            ImageView thirdIcon = (ImageView)rootView.findViewById(id);
            if(thirdIcon == null)
                break missingId;
            // The root view itself serves as the frame container
            FrameLayout frameContainer = (FrameLayout)rootView;
            // The cast just before this throws ClassCastException for a non-FrameLayout root, so
            // that failure appears after the four earlier lookups succeed and before the three
            // below run.
            id = ResourceIds.constraintContainer;
            ConstraintLayout constraintContainer = (ConstraintLayout)rootView.findViewById(id);
            if(constraintContainer == null)
                break missingId;
            id = ResourceIds.cardTitleText;
            TextView titleText = (TextView)rootView.findViewById(id);
            if(titleText == null)
                break missingId;
            id = ResourceIds.cardSubtitleText;
            TextView subtitleText = (TextView)rootView.findViewById(id);
            if(subtitleText == null)
                break missingId;
            // frameContainer fills both the rootView and layoutBackground parameters.
            return new FrameCardBinding(frameContainer, button, firstIcon, secondIcon, thirdIcon,
                    frameContainer, constraintContainer, titleText, subtitleText);
        }
        // Reached only through a break; getResourceName turns the failing id into a name for the
        // message.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
