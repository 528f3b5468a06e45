/*
 * Gives typed access to the LayoutRes.nestedScroll layout, a NestedScrollView root with one
 * required RecyclerView. Two inflate overloads feed bind: one takes a parent and an attach flag,
 * and the other inflates with no parent. bind either returns the binding or throws naming the
 * missing id.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ResourceIds;

// Nested scroll layout
public final class NestedScrollBinding implements ViewBinding {

    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final RecyclerView listView;

    private NestedScrollBinding(@NonNull NestedScrollView rootView, @NonNull RecyclerView listView) {
        this.rootView = rootView;
        this.listView = listView;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static NestedScrollBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflater has no parent to build layout params from, so the root's
        // own layout attributes are ignored and the caller must attach the root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NestedScrollBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        final View root = inflater.inflate(LayoutRes.nestedScroll, parent, false);
        // Reaching addView requires a non-null parent, so the no-parent overload passes false
        // here.
        if(attachToParent)
            parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static NestedScrollBinding bind(@NonNull View rootView) {
        // A single lookup needs no labeled block; failure is handled inline.
        int id = ResourceIds.listView;
        RecyclerView listView = (RecyclerView)rootView.findViewById(id);
        if(listView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // A root of any other type than NestedScrollView throws ClassCastException here.
        return new NestedScrollBinding((NestedScrollView)rootView, listView);
    }
}
