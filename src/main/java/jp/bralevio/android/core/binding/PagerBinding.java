/*
 * Gives typed access to the LayoutRes.pager layout, a ConstraintLayout root with two required
 * plain views and a ViewPager2. inflate builds the tree without attaching it, adds it to parent on
 * request and calls bind. bind resolves the children in order and throws naming the first id not
 * found.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ResourceIds;

// Pager
public final class PagerBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Typed as plain View, so any view class under ResourceIds.topView is accepted without a cast;
     * bottomView works the same way.
     */
    @NonNull
    public final View topView;

    @NonNull
    public final View bottomView;

    /**
     * Holds the ViewPager2 found under ResourceIds.pager.
     */
    @NonNull
    public final ViewPager2 viewPager;

    private PagerBinding(@NonNull ConstraintLayout rootView, @NonNull View topView,
                         @NonNull View bottomView, @NonNull ViewPager2 pager) {
        this.rootView = rootView;
        this.topView = topView;
        this.bottomView = bottomView;
        this.viewPager = pager;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PagerBinding inflate(@NonNull LayoutInflater inflater,
                                       @Nullable ViewGroup parent, boolean attachToParent) {
        final View root = inflater.inflate(LayoutRes.pager, parent, false);
        // When attachToParent is true, parent must be non-null, since addView is called on it.
        if(attachToParent)
            parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static PagerBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run as topView, bottomView, pager; a break keeps id at the failing one.
        missingId: {
            id = ResourceIds.topView;
            View topView = rootView.findViewById(id);
            if(topView == null)
                break missingId;
            id = ResourceIds.bottomView;
            View bottomView = rootView.findViewById(id);
            if(bottomView == null)
                break missingId;
            id = ResourceIds.pager;
            ViewPager2 pager = (ViewPager2)rootView.findViewById(id);
            if(pager == null)
                break missingId;
            // The root must be a ConstraintLayout or this cast throws ClassCastException.
            return new PagerBinding((ConstraintLayout)rootView, topView, bottomView, pager);
        }
        // Only a break reaches this point, so id names the missing view.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
