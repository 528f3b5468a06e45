/*
 * Gives typed access to the LayoutRes.twoImage layout, a ConstraintLayout root with two required
 * ImageViews. inflate builds the tree without attaching it, adds it to parent on request and calls
 * bind. bind looks up both images in order and throws naming the first missing id.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ResourceIds;

// Two image layout
public final class TwoImageBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Found under ResourceIds.icon, the same id that ConstraintButtonBinding and FrameCardBinding
     * search for, so the field name does not follow the id.
     */
    @NonNull
    public final ImageView imageAvatar;

    /**
     * Found under ResourceIds.imageTwo, not the toolbarImageTwo id that ToolbarBinding uses.
     */
    @NonNull
    public final ImageView imageTwo;

    private TwoImageBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageOne,
                            @NonNull ImageView imageTwo) {
        this.rootView = rootView;
        this.imageAvatar = imageOne;
        this.imageTwo = imageTwo;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TwoImageBinding inflate(@NonNull LayoutInflater inflater,
                                          @Nullable ViewGroup parent, boolean attachToParent) {
        final View root = inflater.inflate(LayoutRes.twoImage, parent, false);
        // parent must be non-null when attachToParent is true, since addView is called on it.
        if(attachToParent)
            parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static TwoImageBinding bind(@NonNull View rootView) {
        int id;
        // The icon id is checked before imageTwo; a break keeps id at whichever failed first.
        missingId: {
            id = ResourceIds.icon;
            ImageView imageOne = (ImageView)rootView.findViewById(id);
            if(imageOne == null)
                break missingId;
            id = ResourceIds.imageTwo;
            ImageView imageTwo = (ImageView)rootView.findViewById(id);
            if(imageTwo == null)
                break missingId;
            // The root must be a ConstraintLayout, or this cast throws ClassCastException.
            return new TwoImageBinding((ConstraintLayout)rootView, imageOne, imageTwo);
        }
        // Only a break reaches here, so id is the missing view's id.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
