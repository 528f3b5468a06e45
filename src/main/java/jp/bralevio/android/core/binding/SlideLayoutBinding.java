/*
 * Inflates or wraps a slide_layout view tree whose root is a SlideLayout from the
 * com.d.lib.slidelayout library, exposing an image and three text views as typed fields. inflate
 * creates the tree unattached, adds it to parent on request, and calls bind. bind looks up the
 * children by ID, throws naming the first missing one, and requires the root to be a SlideLayout.
 * The slide field is the root itself, not a child.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.d.lib.slidelayout.SlideLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.R;

public final class SlideLayoutBinding implements ViewBinding {
    @NonNull
    private final SlideLayout rootView;

    @NonNull
    public final ImageView imageAvatar;

    @NonNull
    public final SlideLayout slide;

    @NonNull
    public final TextView textSlideAction;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final TextView detailView;

    private SlideLayoutBinding(
            @NonNull SlideLayout rootView,
            @NonNull ImageView imageView,
            @NonNull SlideLayout layout,
            @NonNull TextView textView,
            @NonNull TextView textView2,
            @NonNull TextView textView3) {
        this.rootView = rootView;
        this.imageAvatar = imageView;
        this.slide = layout;
        this.textSlideAction = textView;
        // titleView comes from slide_text2 and detailView from slide_text3; slide_text feeds
        // textSlideAction.
        this.titleView = textView2;
        this.detailView = textView3;
    }

    @Override
    @NonNull
    public SlideLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SlideLayoutBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent shapes the root's layout params without attaching it; attachment follows only
        // when requested.
        @NonNull View root = inflater.inflate(R.layout.slide_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SlideLayoutBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first view that is missing.
        int id;
        // Each break leaves id at the first missing view, so the exception names exactly one ID
        // even if several are absent.
        missingId: {
            id = R.id.common_image;
            @Nullable ImageView imageView = rootView.findViewById(id);
            if (imageView == null) {
                break missingId;
            }

            // This cast runs after common_image is found but before the slide_text lookups, so a
            // wrong root type throws ClassCastException even when those texts are also missing.
            SlideLayout layout = (SlideLayout) rootView;

            id = R.id.slide_text;
            @Nullable TextView textView = rootView.findViewById(id);
            if (textView == null) {
                break missingId;
            }

            id = R.id.slide_text2;
            @Nullable TextView textView2 = rootView.findViewById(id);
            if (textView2 == null) {
                break missingId;
            }

            id = R.id.slide_text3;
            @Nullable TextView textView3 = rootView.findViewById(id);
            if (textView3 == null) {
                break missingId;
            }

            return new SlideLayoutBinding((SlideLayout) rootView, imageView, layout, textView, textView2,
                    textView3);
        }
        @NonNull String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
