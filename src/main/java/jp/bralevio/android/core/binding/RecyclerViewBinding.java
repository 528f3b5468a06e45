/*
 * Binds the LayoutRes.layoutRecyclerView layout, whose root is itself a RecyclerView, so no child
 * lookups happen. Both inflate overloads funnel into bind, which casts the root and stores it in
 * both fields.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import java.util.Objects;

import jp.bralevio.android.core.LayoutRes;

public final class RecyclerViewBinding implements ViewBinding {
    @NonNull
    private final RecyclerView root;

    /**
     * Same object as root, since bind passes the cast root for both constructor arguments.
     */
    @NonNull
    public final RecyclerView list;

    private RecyclerViewBinding(@NonNull RecyclerView root, @NonNull RecyclerView list) {
        this.root = root;
        this.list = list;
    }

    @Override
    @NonNull
    public RecyclerView getRoot() {
        return root;
    }

    @NonNull
    public static RecyclerViewBinding inflate(@NonNull LayoutInflater inflater) {
        // Null parent and false give a detached root with no parent-derived layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecyclerViewBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutRes.layoutRecyclerView, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerViewBinding bind(@NonNull View rootView) {
        // A null root fails here with a NullPointerException carrying the text rootView; a
        // non-null root of another type fails at the cast below with ClassCastException.
        Objects.requireNonNull(rootView, "rootView");
        RecyclerView root = (RecyclerView) rootView;
        return new RecyclerViewBinding(root, root);
    }
}
