/*
 * Exposes an image and a text view from the LayoutRes.layoutImageText3 layout under a
 * ConstraintLayout root. Its single inflate method takes an explicit parent and attach flag and
 * then calls bind, which finds both children by ViewIds constants or throws naming the first one
 * missing.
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

public final class ImageTextBinding3 implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final ImageView imageAvatar;

    @NonNull
    public final TextView label;

    private ImageTextBinding3(@NonNull ConstraintLayout root, @NonNull ImageView image, @NonNull TextView label) {
        this.root = root;
        this.imageAvatar = image;
        this.label = label;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ImageTextBinding3 inflate(@NonNull LayoutInflater inflater,
                                           @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed with false so layout params can be derived from it; attaching is
        // left to addView, and bind sees the same root either way.
        View root = inflater.inflate(LayoutRes.layoutImageText3, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ImageTextBinding3 bind(@NonNull View rootView) {
        int id;
        // itemImage is searched first and itemText second; id holds the one in progress, so after
        // a break it names the missing view, e.g. itemText when only the image was found.
        missingId: {
            id = ViewIds.itemImage;
            ImageView image = rootView.findViewById(id);
            if (image == null) {
                break missingId;
            }

            id = ViewIds.itemText;
            TextView label = rootView.findViewById(id);
            if (label == null) {
                break missingId;
            }

            // imageAvatar takes the itemImage view and label the itemText view; a root that is not
            // a ConstraintLayout fails here with ClassCastException.
            return new ImageTextBinding3((ConstraintLayout) rootView, image, label);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
