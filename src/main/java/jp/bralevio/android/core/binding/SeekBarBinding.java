/*
 * Inflates or wraps a seek_bar view tree and exposes two images and a SeekBar, with a
 * ConstraintLayout root. Both inflate overloads lead to bind, the one-argument form passing no
 * parent and no attachment. bind looks up seek_image, seek_image2 and seek_slider in order, throws
 * naming the first one absent, and casts the root only after all three are found.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.R;

public final class SeekBarBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Filled from seek_image; imageView3 below comes from seek_image2.
     */
    @NonNull
    public final ImageView imageView2;

    @NonNull
    public final ImageView imageView3;

    @NonNull
    public final SeekBar seekBar;

    private SeekBarBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull ImageView imageView2,
            @NonNull ImageView imageView3,
            @NonNull SeekBar seekBar) {
        this.rootView = rootView;
        this.imageView2 = imageView2;
        this.imageView3 = imageView3;
        this.seekBar = seekBar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SeekBarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SeekBarBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Parent is used for layout params only; the tree is attached separately when
        // attachToParent is true.
        @NonNull View root = inflater.inflate(R.layout.seek_bar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SeekBarBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first view that is missing.
        int id;
        // A break leaves id naming the missing view: if seek_image2 and seek_slider are both gone,
        // the message names seek_image2.
        missingId: {
            id = R.id.seek_image;
            @Nullable ImageView imageView2 = rootView.findViewById(id);
            if (imageView2 == null) {
                break missingId;
            }

            id = R.id.seek_image2;
            @Nullable ImageView imageView3 = rootView.findViewById(id);
            if (imageView3 == null) {
                break missingId;
            }

            id = R.id.seek_slider;
            @Nullable SeekBar seekBar = rootView.findViewById(id);
            if (seekBar == null) {
                break missingId;
            }

            // A root that is not a ConstraintLayout throws ClassCastException here, after every
            // child was found.
            return new SeekBarBinding((ConstraintLayout) rootView, imageView2, imageView3, seekBar);
        }
        @NonNull String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
