/*
 * Inflates or wraps a frame_button view tree whose FrameLayout root holds images, a
 * MaterialButton, a RecyclerView and two text views, exposing each as a typed field. inflate
 * builds the tree without attaching it, adds it to parent only on request, then hands the root to
 * bind. bind finds the children one ID at a time and throws naming the first one missing, so a
 * returned binding has no null fields. layoutBackground is the root itself, not a separate child.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

import jp.bralevio.android.core.R;

public final class FrameButtonBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final MaterialButton buttonJoin;

    @NonNull
    public final ImageView imageAvatar;

    @NonNull
    public final ImageView buttonMenu;

    @NonNull
    public final ImageView imageView4;

    @NonNull
    public final FrameLayout layoutBackground;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView titleText;

    private FrameButtonBinding(
            @NonNull FrameLayout rootView,
            @NonNull ImageView imageView,
            @NonNull MaterialButton button,
            @NonNull ImageView imageView2,
            @NonNull ImageView imageView3,
            @NonNull ImageView imageView4,
            @NonNull FrameLayout frameLayout,
            @NonNull ConstraintLayout changeLayout,
            @NonNull RecyclerView recyclerView,
            @NonNull TextView textView3,
            @NonNull TextView textView31) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.buttonJoin = button;
        this.imageAvatar = imageView2;
        // Filled from the common_image lookup, so it is typed as an ImageView even though the name
        // suggests a button.
        this.buttonMenu = imageView3;
        this.imageView4 = imageView4;
        this.layoutBackground = frameLayout;
        this.contentLayout = changeLayout;
        this.recyclerView = recyclerView;
        // subtitleText comes from frame_text and titleText from frame_text2, following the
        // constructor's parameter order.
        this.subtitleText = textView3;
        this.titleText = textView31;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FrameButtonBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching gives the root parent-derived layout params;
        // attachment, if wanted, happens on the next lines.
        @NonNull View root = inflater.inflate(R.layout.frame_button, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FrameButtonBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first view that is missing.
        int id;
        // IDs are checked in a fixed order; if frame_button and frame_list are both absent, the
        // break fires at frame_button first and that is the name in the exception.
        missingId: {
            id = R.id.frame_image;
            @Nullable ImageView imageView = rootView.findViewById(id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.frame_button;
            @Nullable MaterialButton button = rootView.findViewById(id);
            if (button == null) {
                break missingId;
            }

            id = R.id.frame_image2;
            @Nullable ImageView imageView2 = rootView.findViewById(id);
            if (imageView2 == null) {
                break missingId;
            }

            id = R.id.common_image;
            @Nullable ImageView imageView3 = rootView.findViewById(id);
            if (imageView3 == null) {
                break missingId;
            }

            id = R.id.common_icon;
            @Nullable ImageView imageView4 = rootView.findViewById(id);
            if (imageView4 == null) {
                break missingId;
            }

            // The cast sits between lookups: a root that is not a FrameLayout throws
            // ClassCastException here even if frame_container or later views are also missing.
            FrameLayout frameLayout = (FrameLayout) rootView;

            id = R.id.frame_container;
            @Nullable ConstraintLayout changeLayout = rootView.findViewById(id);
            if (changeLayout == null) {
                break missingId;
            }

            id = R.id.frame_list;
            @Nullable RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.frame_text;
            @Nullable TextView textView3 = rootView.findViewById(id);
            if (textView3 == null) {
                break missingId;
            }

            id = R.id.frame_text2;
            @Nullable TextView textView31 = rootView.findViewById(id);
            if (textView31 == null) {
                break missingId;
            }

            // Arguments must follow the constructor's parameter order; the locals are already
            // named to match it.
            return new FrameButtonBinding((FrameLayout) rootView, imageView, button, imageView2, imageView3,
                    imageView4, frameLayout, changeLayout, recyclerView, textView3, textView31);
        }
        // getResourceName turns the integer ID left by the break into its full resource name for
        // the message.
        @NonNull String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
