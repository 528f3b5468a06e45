/*
 * Gives typed access to the LayoutRes.list layout, a LinearLayout root holding a RecyclerView and
 * a TextView. inflate builds the tree without attaching it, attaches it on request and calls bind.
 * bind resolves the RecyclerView and then the TextView by id, and throws naming whichever it
 * reaches first that is missing.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ResourceIds;

// List View
public final class ListBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerView recyclerList;

    /**
     * Holds the TextView found under ResourceIds.emptyText.
     */
    @NonNull
    public final TextView emptyText;

    private ListBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView recyclerList,
                        @NonNull TextView emptyText) {
        this.rootView = rootView;
        this.recyclerList = recyclerList;
        this.emptyText = emptyText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListBinding inflate(@NonNull LayoutInflater inflater,
                                      @Nullable ViewGroup parent, boolean attachToParent) {
        // With false, parent only supplies layout params for the root; whether it is attached is
        // decided by the next step.
        final View root = inflater.inflate(LayoutRes.list, parent, false);
        // parent must be non-null whenever attachToParent is true.
        if(attachToParent)
            parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ListBinding bind(@NonNull View rootView) {
        int id;
        // The lookup order is recyclerList, then emptyText; when both are absent, only
        // recyclerList is reported.
        missingId: {
            id = ResourceIds.recyclerList;
            RecyclerView recyclerList = (RecyclerView)rootView.findViewById(id);
            if(recyclerList == null)
                break missingId;
            id = ResourceIds.emptyText;
            TextView emptyText = (TextView)rootView.findViewById(id);
            if(emptyText == null)
                break missingId;
            // The root must be a LinearLayout, or the cast throws ClassCastException.
            return new ListBinding((LinearLayout)rootView, recyclerList, emptyText);
        }
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
