/*
 * Gives typed access to a ConstraintLayout-rooted layout with one ImageView and two TextViews.
 * inflate builds the tree from LayoutRes.layoutPhotoText, optionally adds it to the parent, and
 * calls bind. bind resolves photo, title and subtitle by id in that order. The first one missing
 * stops binding with a NullPointerException naming that id; otherwise the root is cast and the
 * instance is created.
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

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ViewIds;

public final class PhotoTextBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView photo;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView subtitle;

    private PhotoTextBinding(@NonNull ConstraintLayout rootView,
        @NonNull ImageView photo, @NonNull TextView title, @NonNull TextView subtitle) {
        this.rootView = rootView;
        this.photo = photo;
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PhotoTextBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent while attach is false lets it supply layout params. When
        // attachToParent is true the parent must not be null, because addView is then called on
        // it.
        View root = inflater.inflate(LayoutRes.layoutPhotoText, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PhotoTextBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id for the error below.
        int id;
        // If title and subtitle are both absent, only title's id appears in the message, since
        // subtitle is never looked up.
        missingId: {
            id = ViewIds.photo;
            ImageView photo = rootView.findViewById(id);
            if (photo == null) {
                break missingId;
            }

            id = ViewIds.title;
            TextView title = rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            id = ViewIds.subtitle;
            TextView subtitle = rootView.findViewById(id);
            if (subtitle == null) {
                break missingId;
            }

            // The root cast comes last, so a non-ConstraintLayout root that still contains all
            // three children fails with ClassCastException.
            return new PhotoTextBinding((ConstraintLayout) rootView, photo, title, subtitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
