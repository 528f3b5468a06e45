/*
 * Binds a ConstraintLayout-rooted layout holding an ImageView and a nested child that is wrapped
 * by FourImageBinding. inflate builds the tree from LayoutRes.layoutImageInclude. bind looks up
 * the image, then the nested child, passes the nested child to FourImageBinding.bind and stores
 * the result in detail. A missing image or nested child ends binding with a NullPointerException
 * naming its id.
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
import jp.bralevio.android.core.ViewIds;

public final class ImageIncludeBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView image;

    /**
     * Holds the result of FourImageBinding.bind on the view found under ViewIds.detail, not that
     * view itself.
     */
    @NonNull
    public final FourImageBinding detail;

    private ImageIncludeBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView image,
        @NonNull FourImageBinding detail) {
        this.rootView = rootView;
        this.image = image;
        this.detail = detail;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ImageIncludeBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attach set to false lets it supply layout params. When
        // attachToParent is true the parent must be non-null for the addView call.
        View root = inflater.inflate(LayoutRes.layoutImageInclude, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ImageIncludeBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id for the error below.
        int id;
        missingId: {
            id = ViewIds.image;
            ImageView image = rootView.findViewById(id);
            if (image == null) {
                break missingId;
            }

            id = ViewIds.detail;
            View detail = rootView.findViewById(id);
            if (detail == null) {
                break missingId;
            }
            // Here the nested child is only checked for presence. Its inner lookups happen inside
            // FourImageBinding.bind, and any exception from that call passes out of this method
            // unchanged.
            FourImageBinding binding_detail = FourImageBinding.bind(detail);

            return new ImageIncludeBinding((ConstraintLayout) rootView, image, binding_detail);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
