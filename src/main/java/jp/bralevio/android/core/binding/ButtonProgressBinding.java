/*
 * Wraps an already inflated view tree whose root is a ConstraintLayout and exposes its four
 * buttons, overlay, progress bar, status text and footer as typed fields. Unlike most bindings
 * here it offers no inflate method, so callers must supply the root themselves. bind looks the
 * children up one by one and builds the instance only when every lookup succeeds. Otherwise it
 * throws a NullPointerException carrying the resource name of the first missing id.
 */
package jp.bralevio.android.core.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

import jp.bralevio.android.core.ViewIds;

public final class ButtonProgressBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final MaterialButton buttonAction1;

    @NonNull
    public final MaterialButton buttonAction2;

    @NonNull
    public final MaterialButton buttonAction3;

    @NonNull
    public final MaterialButton buttonAction4;

    /**
     * contentLayout is the root view itself rather than a separate child, so it and getRoot()
     * return the same object.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final FrameLayout overlay;

    @NonNull
    public final ProgressBar progress;

    /**
     * statusText is looked up under ViewIds.secondaryLabel. TextImageBinding and
     * ImageIncludeTextBinding read the same id name for one of their text views.
     */
    @NonNull
    public final TextView statusText;

    @NonNull
    public final View footerView;

    /**
     * buttonAction1 to buttonAction4 receive the views for ViewIds.firstButton through
     * fourthButton, in that order. All four share one type, so swapped arguments would compile and
     * silently swap which button a caller wires up.
     */
    private ButtonProgressBinding(@NonNull ConstraintLayout rootView,
        @NonNull MaterialButton firstButton, @NonNull MaterialButton secondButton,
        @NonNull MaterialButton thirdButton, @NonNull MaterialButton fourthButton,
        @NonNull ConstraintLayout contentLayout, @NonNull FrameLayout overlay,
        @NonNull ProgressBar progressBar, @NonNull TextView statusText,
        @NonNull View footerView) {
        this.rootView = rootView;
        this.buttonAction1 = firstButton;
        this.buttonAction2 = secondButton;
        this.buttonAction3 = thirdButton;
        this.buttonAction4 = fourthButton;
        this.contentLayout = contentLayout;
        this.overlay = overlay;
        this.progress = progressBar;
        this.statusText = statusText;
        this.footerView = footerView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ButtonProgressBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id for the error below.
        int id;
        // The ids are checked in field order, so a tree lacking both overlay and footerView
        // reports only the overlay id.
        missingId: {
            id = ViewIds.firstButton;
            MaterialButton firstButton = rootView.findViewById(id);
            if (firstButton == null) {
                break missingId;
            }

            id = ViewIds.secondButton;
            MaterialButton secondButton = rootView.findViewById(id);
            if (secondButton == null) {
                break missingId;
            }

            id = ViewIds.thirdButton;
            MaterialButton thirdButton = rootView.findViewById(id);
            if (thirdButton == null) {
                break missingId;
            }

            id = ViewIds.fourthButton;
            MaterialButton fourthButton = rootView.findViewById(id);
            if (fourthButton == null) {
                break missingId;
            }

            // Casting the root needs no lookup, so it can never take the missing-view path. A root
            // of another type fails here with ClassCastException after the four buttons have been
            // found.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            id = ViewIds.overlay;
            FrameLayout overlay = rootView.findViewById(id);
            if (overlay == null) {
                break missingId;
            }

            id = ViewIds.progressBar;
            ProgressBar progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            id = ViewIds.secondaryLabel;
            TextView statusText = rootView.findViewById(id);
            if (statusText == null) {
                break missingId;
            }

            id = ViewIds.footerView;
            View footerView = rootView.findViewById(id);
            if (footerView == null) {
                break missingId;
            }

            return new ButtonProgressBinding((ConstraintLayout) rootView, firstButton, secondButton,
                thirdButton, fourthButton, contentLayout, overlay, progressBar, statusText,
                footerView);
        }
        // id still holds the value assigned just before the break, which is the id whose lookup
        // returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
