/*
 * Binds the LayoutRes.layoutImageGrid2 layout: five ImageViews and two TextViews under a
 * ConstraintLayout root. Both inflate overloads inflate the tree and call bind, which looks the
 * children up by ViewIds constants and passes them positionally to the private constructor. The
 * lookup ids and field names differ, so the mapping below is what decides which view each field
 * refers to. A missing view ends bind with a NullPointerException naming its id.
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
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ViewIds;

public final class ImageGridBinding2 implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    /**
     * Set from the view with id gridImage1; buttonHang, buttonMicOff and buttonSpeakerOn take
     * gridImage2, gridImage3 and gridImage4 in that order, and imageAvatar takes itemImage.
     */
    @NonNull
    public final ImageView buttonAccept;

    @NonNull
    public final ImageView buttonHang;

    @NonNull
    public final ImageView buttonMicOff;

    @NonNull
    public final ImageView buttonSpeakerOn;

    @NonNull
    public final ImageView imageAvatar;

    /**
     * Set from the view with id itemText, while titleText is set from detailText.
     */
    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView titleText;

    /**
     * Parameters are positional: imageOne to imageFive fill the five ImageView fields in
     * declaration order, so swapping two arguments in bind silently swaps the views the fields
     * hold.
     */
    private ImageGridBinding2(@NonNull ConstraintLayout root, @NonNull ImageView imageOne,
            @NonNull ImageView imageTwo, @NonNull ImageView imageThree, @NonNull ImageView imageFour,
                              @NonNull ImageView imageFive, @NonNull TextView subtitleText, @NonNull TextView titleText) {
        this.root = root;
        this.buttonAccept = imageOne;
        this.buttonHang = imageTwo;
        this.buttonMicOff = imageThree;
        this.buttonSpeakerOn = imageFour;
        this.imageAvatar = imageFive;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ImageGridBinding2 inflate(@NonNull LayoutInflater inflater) {
        // Null parent and false give a detached root with no layout params from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ImageGridBinding2 inflate(@NonNull LayoutInflater inflater,
                                           @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater sees the parent for layout params only; attaching happens through addView
        // when requested.
        View root = inflater.inflate(LayoutRes.layoutImageGrid2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ImageGridBinding2 bind(@NonNull View rootView) {
        int id;
        // id is updated before each lookup, so on a break it names the first view not found; with
        // the four grid images present but itemImage absent, the message names itemImage.
        missingId: {
            id = ViewIds.gridImage1;
            ImageView imageOne = rootView.findViewById(id);
            if (imageOne == null) {
                break missingId;
            }

            id = ViewIds.gridImage2;
            ImageView imageTwo = rootView.findViewById(id);
            if (imageTwo == null) {
                break missingId;
            }

            id = ViewIds.gridImage3;
            ImageView imageThree = rootView.findViewById(id);
            if (imageThree == null) {
                break missingId;
            }

            id = ViewIds.gridImage4;
            ImageView imageFour = rootView.findViewById(id);
            if (imageFour == null) {
                break missingId;
            }

            id = ViewIds.itemImage;
            ImageView imageFive = rootView.findViewById(id);
            if (imageFive == null) {
                break missingId;
            }

            id = ViewIds.itemText;
            TextView subtitleText = rootView.findViewById(id);
            if (subtitleText == null) {
                break missingId;
            }

            id = ViewIds.detailText;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            // Throws ClassCastException when rootView is not a ConstraintLayout.
            return new ImageGridBinding2((ConstraintLayout) rootView, imageOne, imageTwo,
                    imageThree, imageFour, imageFive, subtitleText, titleText);
        }
        // Runs only after a break, turning the id into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
