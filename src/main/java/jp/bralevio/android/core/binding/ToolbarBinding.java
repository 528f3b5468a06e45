/*
 * Gives typed access to the LayoutRes.toolbar layout, a FrameLayout root with fifteen required
 * children: three FrameLayouts, a LinearLayout, a ConstraintLayout Group, two ImageViews, seven
 * TextViews and an AppCompat Toolbar. The one-argument inflate delegates with no parent. The full
 * overload builds the tree without attaching it, attaches it on request and calls bind. bind
 * checks every child in a fixed order and throws naming the first missing id. Several fields carry
 * names that differ from the ids they are found under, so bind and the constructor must stay
 * aligned.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ResourceIds;

// Toolbar Layout
public final class ToolbarBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout frameTop;

    @NonNull
    public final FrameLayout frameBottom;

    /**
     * Holds the LinearLayout found under ResourceIds.linearContent.
     */
    @NonNull
    public final LinearLayout buttonRestoreLogin;

    @NonNull
    public final FrameLayout frameExtra;

    /**
     * Found under ResourceIds.itemGroup; a ConstraintLayout Group is a helper whose visibility is
     * applied to the views it references, rather than a container of its own children.
     */
    @NonNull
    public final androidx.constraintlayout.widget.Group groupRestoreLogin;

    /**
     * Holds the ImageView found under ResourceIds.toolbarImageOne.
     */
    @NonNull
    public final ImageView imageRestoreUserIcon;

    /**
     * Found under ResourceIds.toolbarImageTwo, not under the ResourceIds.imageTwo id that
     * TwoImageBinding uses.
     */
    @NonNull
    public final ImageView imageTwo;

    @NonNull
    public final TextView textOne;

    @NonNull
    public final TextView textTwo;

    @NonNull
    public final TextView textThree;

    @NonNull
    public final TextView textFour;

    @NonNull
    public final TextView textFive;

    @NonNull
    public final TextView textSix;

    /**
     * This is the AppCompat Toolbar class, so the cast in bind fails with ClassCastException if
     * the layout holds the platform android.widget.Toolbar under ResourceIds.toolbar.
     */
    @NonNull
    public final androidx.appcompat.widget.Toolbar toolbar;

    @NonNull
    public final TextView textSeven;

    /**
     * Parameters arrive in the same order bind looks them up; linearContent, itemGroup and
     * imageOne are stored under differently named fields.
     */
    private ToolbarBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout frameTop,
                           @NonNull FrameLayout frameBottom, @NonNull LinearLayout linearContent,
                           @NonNull FrameLayout frameExtra,
                           @NonNull androidx.constraintlayout.widget.Group itemGroup,
                           @NonNull ImageView imageOne, @NonNull ImageView imageTwo,
                           @NonNull TextView textOne, @NonNull TextView textTwo,
                           @NonNull TextView textThree, @NonNull TextView textFour,
                           @NonNull TextView textFive, @NonNull TextView textSix,
                           @NonNull androidx.appcompat.widget.Toolbar toolbar,
                           @NonNull TextView textSeven) {
        this.rootView = rootView;
        this.frameTop = frameTop;
        this.frameBottom = frameBottom;
        this.buttonRestoreLogin = linearContent;
        this.frameExtra = frameExtra;
        this.groupRestoreLogin = itemGroup;
        this.imageRestoreUserIcon = imageOne;
        this.imageTwo = imageTwo;
        this.textOne = textOne;
        this.textTwo = textTwo;
        this.textThree = textThree;
        this.textFour = textFour;
        this.textFive = textFive;
        this.textSix = textSix;
        this.toolbar = toolbar;
        this.textSeven = textSeven;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent means no layout params from one and no attachment; the caller adds the
        // returned root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ToolbarBinding inflate(@NonNull LayoutInflater inflater,
                                         @Nullable ViewGroup parent, boolean attachToParent) {
        final View root = inflater.inflate(LayoutRes.toolbar, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it.
        if(attachToParent)
            parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ToolbarBinding bind(@NonNull View rootView) {
        int id;
        // Every lookup sets id first, so a break at any of the fifteen steps leaves id on the step
        // that failed; textSeven is checked last, after the toolbar.
        missingId: {
            id = ResourceIds.frameTop;
            FrameLayout frameTop = (FrameLayout)rootView.findViewById(id);
            if(frameTop == null)
                break missingId;
            id = ResourceIds.frameBottom;
            FrameLayout frameBottom = (FrameLayout)rootView.findViewById(id);
            if(frameBottom == null)
                break missingId;
            id = ResourceIds.linearContent;
            LinearLayout linearContent = (LinearLayout)rootView.findViewById(id);
            if(linearContent == null)
                break missingId;
            id = ResourceIds.frameExtra;
            FrameLayout frameExtra = (FrameLayout)rootView.findViewById(id);
            if(frameExtra == null)
                break missingId;
            id = ResourceIds.itemGroup;
            // The Group class is written fully qualified here, as in its field and constructor
            // declarations.
            androidx.constraintlayout.widget.Group itemGroup =
                    (androidx.constraintlayout.widget.Group)rootView.findViewById(id);
            if(itemGroup == null)
                break missingId;
            id = ResourceIds.toolbarImageOne;
            ImageView imageOne = (ImageView)rootView.findViewById(id);
            if(imageOne == null)
                break missingId;
            id = ResourceIds.toolbarImageTwo;
            ImageView imageTwo = (ImageView)rootView.findViewById(id);
            if(imageTwo == null)
                break missingId;
            id = ResourceIds.textOne;
            TextView textOne = (TextView)rootView.findViewById(id);
            if(textOne == null)
                break missingId;
            id = ResourceIds.textTwo;
            TextView textTwo = (TextView)rootView.findViewById(id);
            if(textTwo == null)
                break missingId;
            id = ResourceIds.textThree;
            TextView textThree = (TextView)rootView.findViewById(id);
            if(textThree == null)
                break missingId;
            id = ResourceIds.textFour;
            TextView textFour = (TextView)rootView.findViewById(id);
            if(textFour == null)
                break missingId;
            id = ResourceIds.textFive;
            TextView textFive = (TextView)rootView.findViewById(id);
            if(textFive == null)
                break missingId;
            id = ResourceIds.textSix;
            TextView textSix = (TextView)rootView.findViewById(id);
            if(textSix == null)
                break missingId;
            id = ResourceIds.toolbar;
            androidx.appcompat.widget.Toolbar toolbar =
                    (androidx.appcompat.widget.Toolbar)rootView.findViewById(id);
            if(toolbar == null)
                break missingId;
            id = ResourceIds.textSeven;
            TextView textSeven = (TextView)rootView.findViewById(id);
            if(textSeven == null)
                break missingId;
            // The argument order mirrors the constructor parameters; the root must be a
            // FrameLayout, or the cast throws ClassCastException after all fifteen lookups have
            // passed.
            return new ToolbarBinding((FrameLayout)rootView, frameTop, frameBottom, linearContent,
                    frameExtra, itemGroup, imageOne, imageTwo, textOne, textTwo, textThree,
                    textFour, textFive, textSix, toolbar, textSeven);
        }
        // getResourceName turns the id of the first missing child into a name for the exception
        // message.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
