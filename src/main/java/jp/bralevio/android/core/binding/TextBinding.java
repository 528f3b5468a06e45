/*
 * Gives typed access to the LayoutRes.text layout, a LinearLayout root with one required TextView.
 * The one-argument inflate uses no parent, the full overload can attach to one, and both finish in
 * bind, which throws naming the id if the TextView is missing.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ResourceIds;

// Text layout
public final class TextBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /**
     * Holds the TextView found under ResourceIds.textView.
     */
    @NonNull
    public final TextView reportButton;

    private TextBinding(@NonNull LinearLayout rootView, @NonNull TextView textView) {
        this.rootView = rootView;
        this.reportButton = textView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TextBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the root gets no layout params from one and stays detached for the
        // caller to add.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TextBinding inflate(@NonNull LayoutInflater inflater,
                                      @Nullable ViewGroup parent, boolean attachToParent) {
        final View root = inflater.inflate(LayoutRes.text, parent, false);
        // parent must be non-null when attachToParent is true.
        if(attachToParent)
            parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static TextBinding bind(@NonNull View rootView) {
        // Only one child is required, so failure is handled inline instead of through a labeled
        // block.
        int id = ResourceIds.textView;
        TextView textView = (TextView)rootView.findViewById(id);
        if(textView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // A root that is not a LinearLayout throws ClassCastException here.
        return new TextBinding((LinearLayout)rootView, textView);
    }
}
