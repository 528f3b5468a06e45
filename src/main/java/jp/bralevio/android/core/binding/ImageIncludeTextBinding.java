/*
 * Binds a ConstraintLayout-rooted layout with two ImageViews, a nested child wrapped by
 * FourImageBinding, and a TextView. inflate builds the tree from LayoutRes.layoutImageIncludeText
 * and passes it to bind. bind checks the children in field order and binds the nested one through
 * FourImageBinding.bind as soon as it is found, and only then looks for the caption. The first
 * missing id produces a NullPointerException carrying its resource name.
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

public final class ImageIncludeTextBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView leftImage;

    /**
     * Filled from ViewIds.rightImage, while leftImage comes from ViewIds.leftImage.
     */
    @NonNull
    public final ImageView imageLocked;

    /**
     * Built from the child under ViewIds.detail, the same id ImageIncludeBinding reads for its
     * detail field.
     */
    @NonNull
    public final FourImageBinding detailInclude;

    @NonNull
    public final TextView caption;

    private ImageIncludeTextBinding(@NonNull ConstraintLayout rootView,
        @NonNull ImageView leftImage, @NonNull ImageView rightImage,
        @NonNull FourImageBinding detailInclude, @NonNull TextView caption) {
        this.rootView = rootView;
        this.leftImage = leftImage;
        this.imageLocked = rightImage;
        this.detailInclude = detailInclude;
        this.caption = caption;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ImageIncludeTextBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutRes.layoutImageIncludeText, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ImageIncludeTextBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id for the error below.
        int id;
        missingId: {
            id = ViewIds.leftImage;
            ImageView leftImage = rootView.findViewById(id);
            if (leftImage == null) {
                break missingId;
            }

            id = ViewIds.rightImage;
            ImageView rightImage = rootView.findViewById(id);
            if (rightImage == null) {
                break missingId;
            }

            id = ViewIds.detail;
            View detailInclude = rootView.findViewById(id);
            if (detailInclude == null) {
                break missingId;
            }
            // The nested binding runs before the caption lookup. An exception from
            // FourImageBinding.bind is therefore raised first, even when the caption is also
            // absent.
            FourImageBinding binding_detailInclude = FourImageBinding.bind(detailInclude);

            // The caption shares ViewIds.secondaryLabel with ButtonProgressBinding.statusText and
            // TextImageBinding.buttonContactUs.
            id = ViewIds.secondaryLabel;
            TextView caption = rootView.findViewById(id);
            if (caption == null) {
                break missingId;
            }

            return new ImageIncludeTextBinding((ConstraintLayout) rootView, leftImage, rightImage,
                binding_detailInclude, caption);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
