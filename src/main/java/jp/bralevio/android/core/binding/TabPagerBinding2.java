/*
 * Binds the LayoutRes.layoutTabPager2 layout: a MaterialButton, a TabLayout and a ViewPager2 under
 * a ConstraintLayout root. The one inflate method inflates against the given parent and calls
 * bind, which finds the three children by ViewIds constants and builds the binding, or throws
 * naming the first id not found.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ViewIds;

public final class TabPagerBinding2 implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    /**
     * Found under actionButton; tabs comes from tabLayout and pager from tabPager.
     */
    @NonNull
    public final MaterialButton buttonAction;

    @NonNull
    public final TabLayout tabs;

    @NonNull
    public final ViewPager2 pager;

    private TabPagerBinding2(@NonNull ConstraintLayout root, @NonNull MaterialButton button,
            @NonNull TabLayout tabs, @NonNull ViewPager2 pager) {
        this.root = root;
        this.buttonAction = button;
        this.tabs = tabs;
        this.pager = pager;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static TabPagerBinding2 inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is given with false for layout params only; addView attaches when requested,
        // and bind runs on the same root either way.
        View root = inflater.inflate(LayoutRes.layoutTabPager2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TabPagerBinding2 bind(@NonNull View rootView) {
        int id;
        // id follows the lookup in progress, so after a break it names the first missing view;
        // with the button and tabs found but tabPager absent, the message names tabPager.
        missingId: {
            id = ViewIds.actionButton;
            MaterialButton button = rootView.findViewById(id);
            if (button == null) {
                break missingId;
            }

            id = ViewIds.tabLayout;
            TabLayout tabs = rootView.findViewById(id);
            if (tabs == null) {
                break missingId;
            }

            id = ViewIds.tabPager;
            ViewPager2 pager = rootView.findViewById(id);
            if (pager == null) {
                break missingId;
            }

            // Throws ClassCastException unless rootView is a ConstraintLayout.
            return new TabPagerBinding2((ConstraintLayout) rootView, button, tabs, pager);
        }
        // Only reached through a break; the id becomes its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
