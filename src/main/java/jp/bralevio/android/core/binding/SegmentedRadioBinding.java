/*
 * Binds three RadioButtons and their SegmentedGroup found inside a given view. Unlike the other
 * bindings, its inflate method inflates LayoutRes.layoutSegmentedRadio directly into the parent
 * and then binds the parent, so the parent becomes the root. bind accepts any View as root without
 * a cast and throws a NullPointerException naming the first id it cannot find.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.Objects;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ViewIds;

public final class SegmentedRadioBinding implements ViewBinding {
    /**
     * Typed as a plain View because the root is whatever container the caller passed to inflate or
     * bind, not a view created from the layout.
     */
    @NonNull
    private final View rootView;

    /**
     * firstOption, secondOption and thirdOption come from ViewIds.noneGenderButton,
     * femaleGenderButton and maleGenderButton respectively, and segmentedGroup comes from
     * ViewIds.genderSegmentedGroup.
     */
    @NonNull
    public final RadioButton firstOption;

    @NonNull
    public final SegmentedGroup segmentedGroup;

    @NonNull
    public final RadioButton secondOption;

    @NonNull
    public final RadioButton thirdOption;

    private SegmentedRadioBinding(@NonNull View rootView, @NonNull RadioButton firstOption,
        @NonNull SegmentedGroup segmentedGroup, @NonNull RadioButton secondOption,
        @NonNull RadioButton thirdOption) {
        this.rootView = rootView;
        this.firstOption = firstOption;
        this.segmentedGroup = segmentedGroup;
        this.secondOption = secondOption;
        this.thirdOption = thirdOption;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static SegmentedRadioBinding inflate(@NonNull LayoutInflater inflater,
        @NonNull ViewGroup parent) {
        // A null parent fails here with a NullPointerException whose message is parent, before
        // anything is inflated.
        Objects.requireNonNull(parent, "parent");
        // The two-argument LayoutInflater.inflate with a non-null root attaches the inflated views
        // to that root. No addView follows, and the parent rather than the return value is what
        // gets bound.
        inflater.inflate(LayoutRes.layoutSegmentedRadio, parent);
        return bind(parent);
    }

    @NonNull
    public static SegmentedRadioBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id for the error below.
        int id;
        missingId: {
            id = ViewIds.noneGenderButton;
            RadioButton firstOption = rootView.findViewById(id);
            if (firstOption == null) {
                break missingId;
            }

            id = ViewIds.genderSegmentedGroup;
            SegmentedGroup segmentedGroup = rootView.findViewById(id);
            if (segmentedGroup == null) {
                break missingId;
            }

            id = ViewIds.femaleGenderButton;
            RadioButton secondOption = rootView.findViewById(id);
            if (secondOption == null) {
                break missingId;
            }

            id = ViewIds.maleGenderButton;
            RadioButton thirdOption = rootView.findViewById(id);
            if (thirdOption == null) {
                break missingId;
            }

            // rootView is stored uncast, so any View subclass is accepted as the root once the
            // four lookups succeed.
            return new SegmentedRadioBinding(rootView, firstOption, segmentedGroup, secondOption,
                thirdOption);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
