/*
 * Gives typed access to the LayoutRes.imageText layout, a LinearLayout root with one ImageView and
 * one TextView. inflate builds the tree without attaching it, adds it to parent on request and
 * hands it to bind. bind looks up the image first, then the text, and throws naming the first id
 * it does not find.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ResourceIds;

// Image and Text layout
public final class ImageTextBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView image;

    @NonNull
    public final TextView text;

    private ImageTextBinding(@NonNull LinearLayout rootView, @NonNull ImageView image,
                                @NonNull TextView text) {
        this.rootView = rootView;
        this.image = image;
        this.text = text;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ImageTextBinding inflate(@NonNull LayoutInflater inflater,
                                           @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false gives the root its layout params from parent without attaching
        // it yet.
        final View root = inflater.inflate(LayoutRes.imageText, parent, false);
        // A true attachToParent needs a non-null parent, since addView is called on it.
        if(attachToParent)
            parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ImageTextBinding bind(@NonNull View rootView) {
        int id;
        // Setting id before each lookup means a break carries the id that failed to the message
        // below.
        missingId: {
            id = ResourceIds.image;
            ImageView image = (ImageView)rootView.findViewById(id);
            if(image == null)
                break missingId;
            id = ResourceIds.text;
            TextView text = (TextView)rootView.findViewById(id);
            if(text == null)
                break missingId;
            // A root that is not a LinearLayout fails here with ClassCastException, after both
            // lookups have succeeded.
            return new ImageTextBinding((LinearLayout)rootView, image, text);
        }
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
