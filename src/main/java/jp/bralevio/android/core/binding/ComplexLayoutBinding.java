/*
 * Binds the view tree of LayoutRes.layoutComplexLayout, rooted in a ConstraintLayout, to eleven
 * typed fields. These are two plain views, a FrameLayout, three ImageViews, the root again as
 * layoutCallUser, a TextView and three more plain views. inflate creates the tree and delegates to
 * bind, which resolves each child by id in a fixed order and builds the instance only after every
 * lookup succeeds. A missing child stops the lookups and raises a NullPointerException with that
 * child's resource name, so no partly bound object escapes.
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

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ViewIds;

public final class ComplexLayoutBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Filled from the view under ViewIds.topDivider. backgroundImageMuteVideo comes from
     * ViewIds.bottomDivider, and imageLayout comes from ViewIds.frame.
     */
    @NonNull
    public final View backgroundImageMute;

    @NonNull
    public final View backgroundImageMuteVideo;

    @NonNull
    public final FrameLayout imageLayout;

    /**
     * The three ImageViews map in order to ViewIds.iconLeft, iconMiddle and iconRight.
     */
    @NonNull
    public final ImageView imagePlaceholderCallVoice;

    @NonNull
    public final ImageView imageMute;

    @NonNull
    public final ImageView imageMuteVideo;

    @NonNull
    public final ConstraintLayout layoutCallUser;

    @NonNull
    public final TextView label;

    /**
     * The last three views map in order to ViewIds.itemOne, itemTwo and itemThree.
     */
    @NonNull
    public final View viewVoiceCallRipple;

    @NonNull
    public final View viewVideoCallRipple;

    @NonNull
    public final View viewCallWaitingRipple;

    /**
     * Argument order matches field order. Several neighbouring parameters share a type (View,
     * ImageView), so a swapped argument compiles and only shows up as the wrong view being
     * updated.
     */
    private ComplexLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull View topDivider,
        @NonNull View bottomDivider, @NonNull FrameLayout frame, @NonNull ImageView iconLeft,
        @NonNull ImageView iconMiddle, @NonNull ImageView iconRight,
        @NonNull ConstraintLayout container, @NonNull TextView label, @NonNull View itemOne,
        @NonNull View itemTwo, @NonNull View itemThree) {
        this.rootView = rootView;
        this.backgroundImageMute = topDivider;
        this.backgroundImageMuteVideo = bottomDivider;
        this.imageLayout = frame;
        this.imagePlaceholderCallVoice = iconLeft;
        this.imageMute = iconMiddle;
        this.imageMuteVideo = iconRight;
        this.layoutCallUser = container;
        this.label = label;
        this.viewVoiceCallRipple = itemOne;
        this.viewVideoCallRipple = itemTwo;
        this.viewCallWaitingRipple = itemThree;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ComplexLayoutBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with the parent but attach set to false lets the parent supply layout params
        // without adding the view. addView happens only when attachToParent is true, which then
        // requires a non-null parent.
        View root = inflater.inflate(LayoutRes.layoutComplexLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ComplexLayoutBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id for the error below.
        int id;
        // Ten lookups run in the order below, and the first that returns null decides the error.
        // For example, a tree missing both iconMiddle and itemThree reports only iconMiddle.
        missingId: {
            id = ViewIds.topDivider;
            View topDivider = rootView.findViewById(id);
            if (topDivider == null) {
                break missingId;
            }

            id = ViewIds.bottomDivider;
            View bottomDivider = rootView.findViewById(id);
            if (bottomDivider == null) {
                break missingId;
            }

            id = ViewIds.frame;
            FrameLayout frame = rootView.findViewById(id);
            if (frame == null) {
                break missingId;
            }

            id = ViewIds.iconLeft;
            ImageView iconLeft = rootView.findViewById(id);
            if (iconLeft == null) {
                break missingId;
            }

            id = ViewIds.iconMiddle;
            ImageView iconMiddle = rootView.findViewById(id);
            if (iconMiddle == null) {
                break missingId;
            }

            id = ViewIds.iconRight;
            ImageView iconRight = rootView.findViewById(id);
            if (iconRight == null) {
                break missingId;
            }

            // layoutCallUser is the root cast to ConstraintLayout, so it needs no lookup and is
            // the same object getRoot() returns. A root of another type fails here with
            // ClassCastException.
            ConstraintLayout container = (ConstraintLayout) rootView;

            id = ViewIds.label;
            TextView label = rootView.findViewById(id);
            if (label == null) {
                break missingId;
            }

            id = ViewIds.itemOne;
            View itemOne = rootView.findViewById(id);
            if (itemOne == null) {
                break missingId;
            }

            id = ViewIds.itemTwo;
            View itemTwo = rootView.findViewById(id);
            if (itemTwo == null) {
                break missingId;
            }

            id = ViewIds.itemThree;
            View itemThree = rootView.findViewById(id);
            if (itemThree == null) {
                break missingId;
            }

            return new ComplexLayoutBinding((ConstraintLayout) rootView, topDivider, bottomDivider,
                frame, iconLeft, iconMiddle, iconRight, container, label, itemOne, itemTwo,
                itemThree);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
