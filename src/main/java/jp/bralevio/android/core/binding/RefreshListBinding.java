/*
 * Binds a list layout: a ConstraintLayout root holding a FrameLayout, a LinearLayout, a
 * RecyclerView and a SwipeRefreshLayout. inflate builds the tree from LayoutRes.refreshList and
 * passes it to bind. bind finds each child by id, throws NullPointerException naming the first one
 * it cannot find, and otherwise returns a binding that holds all four.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ResourceIdBlockS;

public final class RefreshListBinding implements ViewBinding {
    @NonNull private final ConstraintLayout rootView;
    /**
     * The FrameLayout is exposed as emptyLayout, the LinearLayout as header, the RecyclerView as
     * list and the SwipeRefreshLayout as refreshLayout.
     */
    public final FrameLayout emptyLayout;
    public final LinearLayout header;
    public final RecyclerView list;
    public final SwipeRefreshLayout refreshLayout;

    private RefreshListBinding(@NonNull ConstraintLayout rootView,
            FrameLayout frameLayout,
            LinearLayout linearLayout,
            RecyclerView recyclerView,
            SwipeRefreshLayout swipeRefreshLayout) {
        this.rootView = rootView;
        this.emptyLayout = frameLayout;
        this.header = linearLayout;
        this.list = recyclerView;
        this.refreshLayout = swipeRefreshLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RefreshListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated without attaching, so a non-null parent only supplies layout params for the
        // root; adding the root to the parent is left to the flag below.
        View root = inflater.inflate(LayoutRes.refreshList, parent, false);
        // When this flag is true, parent has to be non-null, otherwise addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RefreshListBinding bind(@NonNull View root) {
        // The check order is FrameLayout, LinearLayout, RecyclerView, SwipeRefreshLayout.
        // findViewById searches the whole subtree under root, so a child is found at any depth,
        // for example a RecyclerView placed inside the SwipeRefreshLayout.
        int id = ResourceIdBlockS.refreshListFrameLayout;
        FrameLayout frameLayout = root.findViewById(id);
        if (frameLayout == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.refreshListLinearLayout;
        LinearLayout linearLayout = root.findViewById(id);
        if (linearLayout == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.refreshListRecyclerView;
        RecyclerView recyclerView = root.findViewById(id);
        if (recyclerView == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.refreshListSwipeRefreshLayout;
        SwipeRefreshLayout swipeRefreshLayout = root.findViewById(id);
        if (swipeRefreshLayout == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        // The cast is reached only when all four children exist, and it throws ClassCastException
        // if the root is not a ConstraintLayout.
        return new RefreshListBinding((ConstraintLayout) root,
                frameLayout,
                linearLayout,
                recyclerView,
                swipeRefreshLayout);
    }
}
