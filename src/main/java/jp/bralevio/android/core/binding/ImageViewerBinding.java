/*
 * Binds the LayoutRes.layoutImageViewer layout: an ImageView, a caption TextView and an
 * ImageViewerViewPager under a ConstraintLayout root. Both inflate overloads inflate and then call
 * bind, which finds the three children by ViewIds constants and passes them to the private
 * constructor, or throws naming the first id not found.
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
import jp.bralevio.android.core.post.ImageViewerViewPager;

public final class ImageViewerBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    /**
     * Holds the view found under viewerImage; the constructor names this parameter image.
     */
    @NonNull
    public final ImageView closeButton;

    /**
     * Found under viewerPager; the generic findViewById result is cast to ImageViewerViewPager on
     * assignment, so a view of another type there throws ClassCastException in bind.
     */
    @NonNull
    public final ImageViewerViewPager pager;

    @NonNull
    public final TextView caption;

    private ImageViewerBinding(@NonNull ConstraintLayout root, @NonNull ImageView image,
            @NonNull TextView caption, @NonNull ImageViewerViewPager pager) {
        this.root = root;
        this.closeButton = image;
        this.caption = caption;
        this.pager = pager;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ImageViewerBinding inflate(@NonNull LayoutInflater inflater) {
        // Null parent and false give a detached root without parent-derived layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ImageViewerBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used for layout params only; addView does the attaching when requested.
        View root = inflater.inflate(LayoutRes.layoutImageViewer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ImageViewerBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run viewerImage, viewerCaption, viewerPager; id is set before each, so a break
        // leaves it on the first missing one.
        missingId: {
            id = ViewIds.viewerImage;
            ImageView image = rootView.findViewById(id);
            if (image == null) {
                break missingId;
            }

            id = ViewIds.viewerCaption;
            TextView caption = rootView.findViewById(id);
            if (caption == null) {
                break missingId;
            }

            id = ViewIds.viewerPager;
            ImageViewerViewPager pager = rootView.findViewById(id);
            if (pager == null) {
                break missingId;
            }

            // The constructor takes the caption before the pager, the reverse of the field order;
            // the cast needs a ConstraintLayout root.
            return new ImageViewerBinding((ConstraintLayout) rootView, image, caption, pager);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
