/*
 * Inflates or wraps a profile view tree with a ConstraintLayout root and exposes its two images,
 * an inner layout, a NestedScrollView, a RecyclerView and eleven text views as typed fields.
 * inflate creates the tree unattached, optionally adds it to parent, and passes the root to bind.
 * bind looks up sixteen IDs in a fixed order and throws naming the first one that is missing. The
 * lookup order, the constructor's parameter order and the field names do not line up one to one,
 * so the mapping has to be traced through the locals.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.R;

public final class ProfileBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Filled from the common_icon lookup; imageView3 below comes from profile_image.
     */
    @NonNull
    public final ImageView imageView2;

    @NonNull
    public final ImageView imageView3;

    @NonNull
    public final ConstraintLayout layout;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView bodyText;

    /**
     * Bound to profile_text, the fourth lookup, not to profile_text5.
     */
    @NonNull
    public final TextView textVipCancel;

    @NonNull
    public final TextView footerText;

    @NonNull
    public final TextView textPrivacy;

    @NonNull
    public final TextView purchaseButton;

    @NonNull
    public final TextView textTerms;

    /**
     * Bound to profile_text8 through the local textView11.
     */
    @NonNull
    public final TextView textView11;

    /**
     * Bound to profile_text7 through the local textView8.
     */
    @NonNull
    public final TextView textTransactionAct;

    /**
     * Bound to profile_text11, the last lookup, through the local textView9.
     */
    @NonNull
    public final TextView textView9;

    @NonNull
    public final TextView textView10;

    /**
     * Bound to profile_text9 through the local textView12.
     */
    @NonNull
    public final TextView textView12;

    /**
     * Parameter order differs from bind's lookup order; for example, the eighth parameter
     * textView5 holds the profile_text view and lands in textVipCancel.
     */
    private ProfileBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull ImageView imageView2,
            @NonNull ImageView imageView3,
            @NonNull ConstraintLayout layout,
            @NonNull NestedScrollView scrollView,
            @NonNull RecyclerView recyclerView,
            @NonNull TextView textView2,
            @NonNull TextView textView5,
            @NonNull TextView textView3,
            @NonNull TextView textView7,
            @NonNull TextView textView4,
            @NonNull TextView textView6,
            @NonNull TextView textView11,
            @NonNull TextView textView8,
            @NonNull TextView textView9,
            @NonNull TextView textView10,
            @NonNull TextView textView12) {
        this.rootView = rootView;
        this.imageView2 = imageView2;
        this.imageView3 = imageView3;
        this.layout = layout;
        this.scrollView = scrollView;
        this.recyclerView = recyclerView;
        this.bodyText = textView2;
        this.textVipCancel = textView5;
        this.footerText = textView3;
        this.textPrivacy = textView7;
        this.purchaseButton = textView4;
        this.textTerms = textView6;
        this.textView11 = textView11;
        this.textTransactionAct = textView8;
        this.textView9 = textView9;
        this.textView10 = textView10;
        this.textView12 = textView12;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ProfileBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProfileBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Using parent only for layout params here keeps attachment under the control of
        // attachToParent.
        @NonNull View root = inflater.inflate(R.layout.profile, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProfileBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first view that is missing.
        int id;
        // Each failed lookup breaks out with id naming that view; with profile_text and
        // profile_text9 both absent, the message names profile_text because it is checked twelve
        // steps earlier.
        missingId: {
            id = R.id.common_icon;
            @Nullable ImageView imageView2 = rootView.findViewById(id);
            if (imageView2 == null) {
                break missingId;
            }

            id = R.id.profile_image;
            @Nullable ImageView imageView3 = rootView.findViewById(id);
            if (imageView3 == null) {
                break missingId;
            }

            id = R.id.profile_container;
            @Nullable ConstraintLayout layout = rootView.findViewById(id);
            if (layout == null) {
                break missingId;
            }

            id = R.id.profile_text;
            @Nullable TextView textView5 = rootView.findViewById(id);
            if (textView5 == null) {
                break missingId;
            }

            id = R.id.profile_list;
            @Nullable RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.profile_scroll;
            @Nullable NestedScrollView scrollView = rootView.findViewById(id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.profile_text2;
            @Nullable TextView textView2 = rootView.findViewById(id);
            if (textView2 == null) {
                break missingId;
            }

            id = R.id.profile_text3;
            @Nullable TextView textView3 = rootView.findViewById(id);
            if (textView3 == null) {
                break missingId;
            }

            id = R.id.profile_text4;
            @Nullable TextView textView7 = rootView.findViewById(id);
            if (textView7 == null) {
                break missingId;
            }

            id = R.id.profile_text5;
            @Nullable TextView textView4 = rootView.findViewById(id);
            if (textView4 == null) {
                break missingId;
            }

            id = R.id.profile_text6;
            @Nullable TextView textView6 = rootView.findViewById(id);
            if (textView6 == null) {
                break missingId;
            }

            id = R.id.profile_text7;
            @Nullable TextView textView8 = rootView.findViewById(id);
            if (textView8 == null) {
                break missingId;
            }

            id = R.id.profile_text8;
            @Nullable TextView textView11 = rootView.findViewById(id);
            if (textView11 == null) {
                break missingId;
            }

            id = R.id.profile_text9;
            @Nullable TextView textView12 = rootView.findViewById(id);
            if (textView12 == null) {
                break missingId;
            }

            id = R.id.profile_text10;
            @Nullable TextView textView10 = rootView.findViewById(id);
            if (textView10 == null) {
                break missingId;
            }

            id = R.id.profile_text11;
            @Nullable TextView textView9 = rootView.findViewById(id);
            if (textView9 == null) {
                break missingId;
            }

            // Locals are passed positionally in constructor order, so swapping two TextView
            // arguments would compile and silently bind the wrong views.
            return new ProfileBinding((ConstraintLayout) rootView, imageView2, imageView3, layout, scrollView,
                    recyclerView, textView2, textView5, textView3, textView7, textView4, textView6, textView11,
                    textView8, textView9, textView10, textView12);
        }
        // The ID left by the break is resolved to its resource name so the message identifies the
        // missing view.
        @NonNull String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
