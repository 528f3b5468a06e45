/*
 * Gives typed access to the LayoutRes.scrollLayout layout, a ScrollView root with eight required
 * children, four LinearLayouts and four TextViews. The one-argument inflate delegates to the full
 * overload with no parent. The full overload builds the tree without attaching it, attaches it on
 * request and calls bind. bind resolves the children in a fixed order and throws naming the first
 * missing id. The constructor stores several children under field names that differ from their
 * ids.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ResourceIds;

// Scroll layout
public final class ScrollLayoutBinding implements ViewBinding {

    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final LinearLayout firstLayout;

    @NonNull
    public final TextView firstText;

    @NonNull
    public final TextView secondText;

    /**
     * Holds the LinearLayout found under ResourceIds.sectionOne.
     */
    @NonNull
    public final LinearLayout mailButton;

    /**
     * Holds the LinearLayout found under ResourceIds.sectionTwo.
     */
    @NonNull
    public final LinearLayout twitterButton;

    /**
     * Holds a TextView, found under ResourceIds.sectionTitle, unlike the neighbouring LinearLayout
     * fields.
     */
    @NonNull
    public final TextView passwordButton;

    /**
     * Holds the LinearLayout found under ResourceIds.sectionThree.
     */
    @NonNull
    public final LinearLayout idButton;

    @NonNull
    public final TextView footerText;

    private ScrollLayoutBinding(@NonNull ScrollView rootView, @NonNull LinearLayout firstLayout,
                                @NonNull TextView firstText,
                                @NonNull TextView secondText, @NonNull LinearLayout sectionOne,
                                @NonNull LinearLayout sectionTwo, @NonNull TextView sectionTitle,
                                @NonNull LinearLayout sectionThree, @NonNull TextView footerText) {
        this.rootView = rootView;
        this.firstLayout = firstLayout;
        this.firstText = firstText;
        this.secondText = secondText;
        this.mailButton = sectionOne;
        this.twitterButton = sectionTwo;
        this.passwordButton = sectionTitle;
        this.idButton = sectionThree;
        this.footerText = footerText;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ScrollLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's own layout attributes are not applied and the root stays
        // detached, so the caller must add it to a view tree.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ScrollLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        final View root = inflater.inflate(LayoutRes.scrollLayout, parent, false);
        // A non-null parent is required when attachToParent is true, because addView is called on
        // it.
        if(attachToParent)
            parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ScrollLayoutBinding bind(@NonNull View rootView) {
        int id;
        // The order runs firstLayout, firstText, secondText, sectionOne, sectionTwo, sectionTitle,
        // sectionThree, footerText; for example, if both sectionTwo and footerText are absent,
        // only sectionTwo is named.
        missingId: {
            id = ResourceIds.firstLayout;
            LinearLayout firstLayout = (LinearLayout)rootView.findViewById(id);
            if(firstLayout == null)
                break missingId;
            id = ResourceIds.firstText;
            TextView firstText = (TextView)rootView.findViewById(id);
            if(firstText == null)
                break missingId;
            id = ResourceIds.secondText;
            TextView secondText = (TextView)rootView.findViewById(id);
            if(secondText == null)
                break missingId;
            id = ResourceIds.sectionOne;
            LinearLayout sectionOne = (LinearLayout)rootView.findViewById(id);
            if(sectionOne == null)
                break missingId;
            id = ResourceIds.sectionTwo;
            LinearLayout sectionTwo = (LinearLayout)rootView.findViewById(id);
            if(sectionTwo == null)
                break missingId;
            id = ResourceIds.sectionTitle;
            TextView sectionTitle = (TextView)rootView.findViewById(id);
            if(sectionTitle == null)
                break missingId;
            id = ResourceIds.sectionThree;
            LinearLayout sectionThree = (LinearLayout)rootView.findViewById(id);
            if(sectionThree == null)
                break missingId;
            id = ResourceIds.footerText;
            TextView footerText = (TextView)rootView.findViewById(id);
            if(footerText == null)
                break missingId;
            // Argument order must match the constructor, where sectionOne through sectionThree
            // land in differently named fields; the root must be a ScrollView, or the cast throws
            // ClassCastException.
            return new ScrollLayoutBinding((ScrollView)rootView, firstLayout, firstText,
                    secondText, sectionOne, sectionTwo, sectionTitle, sectionThree, footerText);
        }
        // id holds the id whose lookup triggered the break.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
