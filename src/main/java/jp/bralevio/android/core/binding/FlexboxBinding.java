/*
 * Exposes typed references into a layout whose root is a LinearLayout: two ImageViews, a
 * FlexboxLayout, two FrameLayouts, two TextViews and four plain views. inflate builds the tree
 * from LayoutRes.layoutFlexbox and passes it to bind. bind finds each child by id in field order
 * and calls the private constructor once all eleven are present. If any lookup returns null, the
 * remaining ones are skipped and a NullPointerException names the missing id. No field besides
 * rootView refers to the root itself.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.flexbox.FlexboxLayout;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ViewIds;

public final class FlexboxBinding implements ViewBinding {
    /**
     * Typed as LinearLayout, so the view passed to bind must be one. Any other type fails at the
     * final cast, after all lookups have succeeded.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Found under ViewIds.iconTwo, the same id name BarrierListBinding reads for imageAccept.
     * imageSentIndicator comes from ViewIds.rightIcon.
     */
    @NonNull
    public final ImageView imageAvatar;

    @NonNull
    public final ImageView imageSentIndicator;

    @NonNull
    public final FlexboxLayout tagLayout;

    /**
     * The two frames map in order to ViewIds.firstFrame and secondFrame. textDate comes from
     * ViewIds.firstLabel, and secondLabel from ViewIds.secondLabel.
     */
    @NonNull
    public final FrameLayout layoutContainerMediaAndCall;

    @NonNull
    public final FrameLayout layoutContainerText;

    @NonNull
    public final TextView textDate;

    @NonNull
    public final TextView secondLabel;

    /**
     * The four plain views map in order to ViewIds.dividerOne through dividerFour.
     * viewIconToTextMargin and viewSentTimeToIndicatorMargin take the first two.
     */
    @NonNull
    public final View viewIconToTextMargin;

    @NonNull
    public final View viewSentTimeToIndicatorMargin;

    @NonNull
    public final View dividerThree;

    @NonNull
    public final View dividerFour;

    private FlexboxBinding(@NonNull LinearLayout rootView, @NonNull ImageView leftIcon,
        @NonNull ImageView rightIcon, @NonNull FlexboxLayout tagLayout,
        @NonNull FrameLayout firstFrame, @NonNull FrameLayout secondFrame,
        @NonNull TextView firstLabel, @NonNull TextView secondLabel, @NonNull View dividerOne,
        @NonNull View dividerTwo, @NonNull View dividerThree, @NonNull View dividerFour) {
        this.rootView = rootView;
        this.imageAvatar = leftIcon;
        this.imageSentIndicator = rightIcon;
        this.tagLayout = tagLayout;
        this.layoutContainerMediaAndCall = firstFrame;
        this.layoutContainerText = secondFrame;
        this.textDate = firstLabel;
        this.secondLabel = secondLabel;
        this.viewIconToTextMargin = dividerOne;
        this.viewSentTimeToIndicatorMargin = dividerTwo;
        this.dividerThree = dividerThree;
        this.dividerFour = dividerFour;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FlexboxBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, when given, supplies layout params even though attach is false. With
        // attachToParent true the parent must be non-null, since addView is called on it.
        View root = inflater.inflate(LayoutRes.layoutFlexbox, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FlexboxBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id for the error below.
        int id;
        // With eleven sequential checks, the reported id is the earliest missing one in this
        // order. For example, a tree lacking both tagLayout and dividerTwo reports tagLayout.
        missingId: {
            id = ViewIds.iconTwo;
            ImageView leftIcon = rootView.findViewById(id);
            if (leftIcon == null) {
                break missingId;
            }

            id = ViewIds.rightIcon;
            ImageView rightIcon = rootView.findViewById(id);
            if (rightIcon == null) {
                break missingId;
            }

            id = ViewIds.tagLayout;
            FlexboxLayout tagLayout = rootView.findViewById(id);
            if (tagLayout == null) {
                break missingId;
            }

            id = ViewIds.firstFrame;
            FrameLayout firstFrame = rootView.findViewById(id);
            if (firstFrame == null) {
                break missingId;
            }

            id = ViewIds.secondFrame;
            FrameLayout secondFrame = rootView.findViewById(id);
            if (secondFrame == null) {
                break missingId;
            }

            id = ViewIds.firstLabel;
            TextView firstLabel = rootView.findViewById(id);
            if (firstLabel == null) {
                break missingId;
            }

            id = ViewIds.secondLabel;
            TextView secondLabel = rootView.findViewById(id);
            if (secondLabel == null) {
                break missingId;
            }

            id = ViewIds.dividerOne;
            View dividerOne = rootView.findViewById(id);
            if (dividerOne == null) {
                break missingId;
            }

            id = ViewIds.dividerTwo;
            View dividerTwo = rootView.findViewById(id);
            if (dividerTwo == null) {
                break missingId;
            }

            id = ViewIds.dividerThree;
            View dividerThree = rootView.findViewById(id);
            if (dividerThree == null) {
                break missingId;
            }

            id = ViewIds.dividerFour;
            View dividerFour = rootView.findViewById(id);
            if (dividerFour == null) {
                break missingId;
            }

            // The cast runs only after every lookup has passed, so a wrong root type surfaces as
            // ClassCastException, not as a missing-id error.
            return new FlexboxBinding((LinearLayout) rootView, leftIcon, rightIcon, tagLayout,
                firstFrame, secondFrame, firstLabel, secondLabel, dividerOne, dividerTwo,
                dividerThree, dividerFour);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
