/*
 * Binds a filter panel whose ConstraintLayout root holds 31 required child views, including a
 * slider, two text inputs, five constraint Groups, two switches, nine TextViews and nine plain
 * Views. inflate builds the tree from LayoutRes.filterPanel and passes it to bind. bind looks up
 * every child by its ResourceIdBlockS id, stops at the first missing one with a
 * NullPointerException naming that id, and only then calls the private constructor. All fields are
 * final, so a binding stays tied to the one view tree it was built from, and a new inflate needs a
 * new binding.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import io.apptik.widget.MultiSlider;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ResourceIdBlockS;

public final class FilterPanelBinding implements ViewBinding {
    @NonNull private final ConstraintLayout rootView;
    /**
     * The only slider, and the first child bind looks up, under filterPanelSlider.
     */
    public final MultiSlider sliderAge;
    /**
     * editNickname and editBiography are filled from the first and second input ids respectively.
     */
    public final EditText editNickname;
    public final EditText editBiography;
    /**
     * The five Group fields take the first to fifth group ids in order, with groupGender and
     * groupPlace taking the first two. A ConstraintLayout Group applies its visibility to every
     * view it references, so changing one of these can hide several views at once.
     */
    public final Group groupGender;
    public final Group groupPlace;
    public final Group thirdGroup;
    public final Group fourthGroup;
    public final Group fifthGroup;
    /**
     * The FrameLayout found under filterPanelFrameLayout; it is a descendant of the root, not the
     * root itself.
     */
    public final FrameLayout layoutGenderSelection;
    /**
     * The first section id fills layoutNoRecentPenaltyTitle and the second fills
     * layoutRecentlyCreatedTitle. Both are nested ConstraintLayouts, separate from rootView.
     */
    public final ConstraintLayout layoutNoRecentPenaltyTitle;
    public final ConstraintLayout layoutRecentlyCreatedTitle;
    /**
     * The first switch id fills switchNoRecentPenalty and the second fills switchRecentlyCreated.
     */
    public final SwitchCompat switchNoRecentPenalty;
    public final SwitchCompat switchRecentlyCreated;
    /**
     * The first two text ids fill textPlace and textAgeRange, while the third to ninth text ids
     * fill the fields with matching ordinal names.
     */
    public final TextView textPlace;
    public final TextView textAgeRange;
    public final TextView thirdText;
    public final TextView fourthText;
    public final TextView fifthText;
    public final TextView sixthText;
    public final TextView seventhText;
    public final TextView eighthText;
    public final TextView ninthText;
    /**
     * The first two plain view ids fill viewNicknameVipCover and viewBiographyVipCover, and the
     * rest keep ordinal names. Because they are typed only as View, callers need a cast for
     * anything beyond base View methods.
     */
    public final View viewNicknameVipCover;
    public final View viewBiographyVipCover;
    public final View thirdView;
    public final View fourthView;
    public final View fifthView;
    public final View sixthView;
    public final View seventhView;
    public final View eighthView;
    public final View ninthView;

    /**
     * Parameters arrive in the same order bind finds them. Many share a type, so swapping two
     * arguments still compiles but stores the wrong view in a field. This list, the assignments
     * below and the call at the end of bind must stay aligned.
     */
    private FilterPanelBinding(@NonNull ConstraintLayout rootView,
            MultiSlider slider,
            EditText firstInput,
            EditText secondInput,
            Group firstGroup,
            Group secondGroup,
            Group thirdGroup,
            Group fourthGroup,
            Group fifthGroup,
            FrameLayout frameLayout,
            ConstraintLayout firstSection,
            ConstraintLayout secondSection,
            SwitchCompat firstSwitch,
            SwitchCompat secondSwitch,
            TextView firstText,
            TextView secondText,
            TextView thirdText,
            TextView fourthText,
            TextView fifthText,
            TextView sixthText,
            TextView seventhText,
            TextView eighthText,
            TextView ninthText,
            View firstView,
            View secondView,
            View thirdView,
            View fourthView,
            View fifthView,
            View sixthView,
            View seventhView,
            View eighthView,
            View ninthView) {
        this.rootView = rootView;
        this.sliderAge = slider;
        this.editNickname = firstInput;
        this.editBiography = secondInput;
        this.groupGender = firstGroup;
        this.groupPlace = secondGroup;
        this.thirdGroup = thirdGroup;
        this.fourthGroup = fourthGroup;
        this.fifthGroup = fifthGroup;
        this.layoutGenderSelection = frameLayout;
        this.layoutNoRecentPenaltyTitle = firstSection;
        this.layoutRecentlyCreatedTitle = secondSection;
        this.switchNoRecentPenalty = firstSwitch;
        this.switchRecentlyCreated = secondSwitch;
        this.textPlace = firstText;
        this.textAgeRange = secondText;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
        this.fifthText = fifthText;
        this.sixthText = sixthText;
        this.seventhText = seventhText;
        this.eighthText = eighthText;
        this.ninthText = ninthText;
        this.viewNicknameVipCover = firstView;
        this.viewBiographyVipCover = secondView;
        this.thirdView = thirdView;
        this.fourthView = fourthView;
        this.fifthView = fifthView;
        this.sixthView = sixthView;
        this.seventhView = seventhView;
        this.eighthView = eighthView;
        this.ninthView = ninthView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FilterPanelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The root is inflated unattached so a non-null parent can still supply its layout params.
        // Whether it joins the parent is decided by the flag below.
        View root = inflater.inflate(LayoutRes.filterPanel, parent, false);
        // A true attachToParent with a null parent makes addView throw NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after the root is attached, so a missing child throws while the panel already
        // sits in the parent.
        return bind(root);
    }

    @NonNull
    public static FilterPanelBinding bind(@NonNull View root) {
        // The fixed check order is slider, inputs, groups, frame layout, sections, switches,
        // texts, then plain views. For example, if both the third text and the second plain view
        // were absent, the exception would name filterPanelThirdText, because texts are checked
        // first.
        int id = ResourceIdBlockS.filterPanelSlider;
        // findViewById is generic and casts to the declared type, so a view of an incompatible
        // class at this id throws ClassCastException instead of reaching the null check.
        MultiSlider slider = root.findViewById(id);
        if (slider == null) {
            // getResourceName turns the integer id into its package:type/entry name, which makes
            // the message point at the layout id that is missing.
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.filterPanelFirstInput;
        EditText firstInput = root.findViewById(id);
        if (firstInput == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.filterPanelSecondInput;
        EditText secondInput = root.findViewById(id);
        if (secondInput == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        // Groups are found like any other child, because a Group is itself a View placed in the
        // hierarchy.
        id = ResourceIdBlockS.filterPanelFirstGroup;
        Group firstGroup = root.findViewById(id);
        if (firstGroup == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.filterPanelSecondGroup;
        Group secondGroup = root.findViewById(id);
        if (secondGroup == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.filterPanelThirdGroup;
        Group thirdGroup = root.findViewById(id);
        if (thirdGroup == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.filterPanelFourthGroup;
        Group fourthGroup = root.findViewById(id);
        if (fourthGroup == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.filterPanelFifthGroup;
        Group fifthGroup = root.findViewById(id);
        if (fifthGroup == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.filterPanelFrameLayout;
        FrameLayout frameLayout = root.findViewById(id);
        if (frameLayout == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.filterPanelFirstSection;
        ConstraintLayout firstSection = root.findViewById(id);
        if (firstSection == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.filterPanelSecondSection;
        ConstraintLayout secondSection = root.findViewById(id);
        if (secondSection == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.filterPanelFirstSwitch;
        SwitchCompat firstSwitch = root.findViewById(id);
        if (firstSwitch == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.filterPanelSecondSwitch;
        SwitchCompat secondSwitch = root.findViewById(id);
        if (secondSwitch == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.filterPanelFirstText;
        TextView firstText = root.findViewById(id);
        if (firstText == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.filterPanelSecondText;
        TextView secondText = root.findViewById(id);
        if (secondText == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.filterPanelThirdText;
        TextView thirdText = root.findViewById(id);
        if (thirdText == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.filterPanelFourthText;
        TextView fourthText = root.findViewById(id);
        if (fourthText == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.filterPanelFifthText;
        TextView fifthText = root.findViewById(id);
        if (fifthText == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.filterPanelSixthText;
        TextView sixthText = root.findViewById(id);
        if (sixthText == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.filterPanelSeventhText;
        TextView seventhText = root.findViewById(id);
        if (seventhText == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.filterPanelEighthText;
        TextView eighthText = root.findViewById(id);
        if (eighthText == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.filterPanelNinthText;
        TextView ninthText = root.findViewById(id);
        if (ninthText == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        // These nine lookups accept any widget class, since the declared type is plain View.
        id = ResourceIdBlockS.filterPanelFirstView;
        View firstView = root.findViewById(id);
        if (firstView == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.filterPanelSecondView;
        View secondView = root.findViewById(id);
        if (secondView == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.filterPanelThirdView;
        View thirdView = root.findViewById(id);
        if (thirdView == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.filterPanelFourthView;
        View fourthView = root.findViewById(id);
        if (fourthView == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.filterPanelFifthView;
        View fifthView = root.findViewById(id);
        if (fifthView == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.filterPanelSixthView;
        View sixthView = root.findViewById(id);
        if (sixthView == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.filterPanelSeventhView;
        View seventhView = root.findViewById(id);
        if (seventhView == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.filterPanelEighthView;
        View eighthView = root.findViewById(id);
        if (eighthView == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.filterPanelNinthView;
        View ninthView = root.findViewById(id);
        if (ninthView == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        // The root is cast to ConstraintLayout only after all 31 lookups have passed; a root of
        // another class throws ClassCastException here.
        return new FilterPanelBinding((ConstraintLayout) root,
                slider,
                firstInput,
                secondInput,
                firstGroup,
                secondGroup,
                thirdGroup,
                fourthGroup,
                fifthGroup,
                frameLayout,
                firstSection,
                secondSection,
                firstSwitch,
                secondSwitch,
                firstText,
                secondText,
                thirdText,
                fourthText,
                fifthText,
                sixthText,
                seventhText,
                eighthText,
                ninthText,
                firstView,
                secondView,
                thirdView,
                fourthView,
                fifthView,
                sixthView,
                seventhView,
                eighthView,
                ninthView);
    }
}
