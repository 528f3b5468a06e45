/*
 * Wraps a layout whose root is a single ImageView. bind stores the root both as the container and
 * as imageMaskedText, so no child lookup takes place and both references point to one view.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import java.util.Objects;

import jp.bralevio.android.core.LayoutRes;

public final class SingleImageBinding implements ViewBinding {
    @NonNull private final ImageView rootView;
    public final ImageView imageMaskedText;

    private SingleImageBinding(@NonNull ImageView rootView, ImageView image) {
        this.rootView = rootView;
        this.imageMaskedText = image;
    }

    @Override
    @NonNull
    public ImageView getRoot() {
        return rootView;
    }

    @NonNull
    public static SingleImageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(LayoutRes.singleImage, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SingleImageBinding bind(@NonNull View root) {
        // A null root fails here with a NullPointerException whose message is "rootView", before
        // the cast is reached.
        Objects.requireNonNull(root, "rootView");

        // ルートビュー自体が唯一の ImageView
        ImageView imageView = (ImageView) root;
        // A root that is not an ImageView has already thrown ClassCastException at the cast above,
        // so both constructor arguments are the same ImageView.
        return new SingleImageBinding(imageView, imageView);
    }
}
