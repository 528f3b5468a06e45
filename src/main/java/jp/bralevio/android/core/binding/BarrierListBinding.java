/*
 * Holds typed references to the children of one inflated layout whose root is a ConstraintLayout.
 * inflate builds the tree from LayoutRes.layoutBarrierList and hands it to bind. bind looks up
 * each required child by id, wraps the footer child in a nested FrameTextBinding, and passes
 * everything to the private constructor. If a child cannot be found, binding ends with a
 * NullPointerException naming that id, and no half-filled instance is returned.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ViewIds;

public final class BarrierListBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Barrier barrier;

    @NonNull
    public final ImageView imageAvatar;

    @NonNull
    public final ImageView imageAccept;

    @NonNull
    public final ImageView imageReject;

    @NonNull
    public final FrameTextBinding layoutActionButton;

    @NonNull
    public final TextView title;

    @NonNull
    public final ConstraintLayout viewContent;

    /**
     * Parameters follow bind's lookup order. imageAvatar, imageAccept and imageReject receive the
     * views found under ViewIds.iconOne, iconTwo and iconThree. layoutActionButton receives the
     * binding built from the ViewIds.footer child, and title comes from ViewIds.label.
     */
    private BarrierListBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier,
        @NonNull ImageView iconOne, @NonNull ImageView iconTwo, @NonNull ImageView iconThree,
        @NonNull FrameTextBinding footer, @NonNull TextView title,
        @NonNull ConstraintLayout content) {
        this.rootView = rootView;
        this.barrier = barrier;
        this.imageAvatar = iconOne;
        this.imageAccept = iconTwo;
        this.imageReject = iconThree;
        this.layoutActionButton = footer;
        this.title = title;
        this.viewContent = content;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BarrierListBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attach set to false lets the inflater build layout params from
        // the parent without adding the view. When attachToParent is true, parent must be
        // non-null, because addView is then called on it.
        View root = inflater.inflate(LayoutRes.layoutBarrierList, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BarrierListBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id for the error below.
        int id;
        // Lookups run in field order, so only the first absent id is reported. For example, if
        // both iconTwo and label are missing, the message names iconTwo and label is never looked
        // up.
        missingId: {
            id = ViewIds.barrier;
            Barrier barrier = rootView.findViewById(id);
            if (barrier == null) {
                break missingId;
            }

            id = ViewIds.iconOne;
            ImageView iconOne = rootView.findViewById(id);
            if (iconOne == null) {
                break missingId;
            }

            id = ViewIds.iconTwo;
            ImageView iconTwo = rootView.findViewById(id);
            if (iconTwo == null) {
                break missingId;
            }

            id = ViewIds.iconThree;
            ImageView iconThree = rootView.findViewById(id);
            if (iconThree == null) {
                break missingId;
            }

            id = ViewIds.footer;
            View footer = rootView.findViewById(id);
            if (footer == null) {
                break missingId;
            }
            // Here the footer view is only checked for presence. Its own children are resolved
            // inside FrameTextBinding.bind, and any exception from that call passes straight out
            // of this method.
            FrameTextBinding binding_footer = FrameTextBinding.bind(footer);

            id = ViewIds.label;
            TextView title = rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            // viewContent is the root itself, cast again, so getRoot() and viewContent return the
            // same object. A root that is not a ConstraintLayout fails here with
            // ClassCastException, not with the missing-id error.
            ConstraintLayout content = (ConstraintLayout) rootView;

            return new BarrierListBinding((ConstraintLayout) rootView, barrier, iconOne, iconTwo,
                iconThree, binding_footer, title, content);
        }
        // getResourceName turns the numeric id into its package:type/entry name for the message.
        // It throws Resources.NotFoundException if the root's resources do not know the id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
