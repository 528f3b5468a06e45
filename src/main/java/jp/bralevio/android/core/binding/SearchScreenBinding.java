/*
 * Binds a screen whose root is a LinearLayout holding icons, layout containers, a text field, a
 * list, a toolbar and one included row that is bound in turn through ButtonRowBinding. Both
 * inflate overloads end in bind: the one-argument form passes a null parent with no attach, and
 * the three-argument form inflates LayoutRes.searchScreen and attaches only on request. bind finds
 * each child by id in a fixed order and throws NullPointerException for the first one it cannot
 * find. For the included row, bind checks the row's own id first and then lets
 * ButtonRowBinding.bind check the row's four children.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ResourceIdBlockS;

public final class SearchScreenBinding implements ViewBinding {
    /**
     * The root is a LinearLayout, so getRoot returns that type and bind casts the root to it.
     */
    @NonNull private final LinearLayout rootView;
    /**
     * The first, second and third icon ids fill sendButton, sendImageButton and verificationIcon
     * respectively, so the field order differs from the lookup order.
     */
    public final ImageView sendButton;
    public final RelativeLayout layoutInput;
    public final LinearLayout layoutAd;
    /**
     * Holds a nested binding rather than a view. Its getRoot gives the row container, and its
     * fields give the row's button, image and two texts.
     */
    public final ButtonRowBinding layoutInputBlock;
    public final EditText editText;
    public final RecyclerView recyclerView;
    public final ImageView sendImageButton;
    public final ImageView verificationIcon;
    public final Toolbar toolbar;

    private SearchScreenBinding(@NonNull LinearLayout rootView,
            ImageView firstIcon,
            RelativeLayout relativeLayout,
            LinearLayout linearLayout,
            ButtonRowBinding buttonRow,
            EditText editText,
            RecyclerView recyclerView,
            ImageView secondIcon,
            ImageView thirdIcon,
            Toolbar toolbar) {
        this.rootView = rootView;
        this.sendButton = firstIcon;
        this.layoutInput = relativeLayout;
        this.layoutAd = linearLayout;
        this.layoutInputBlock = buttonRow;
        this.editText = editText;
        this.recyclerView = recyclerView;
        this.sendImageButton = secondIcon;
        this.verificationIcon = thirdIcon;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SearchScreenBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflater has no parent to derive layout params for the root, and
        // nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SearchScreenBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated unattached so a given parent only supplies layout params. Attaching waits for
        // the flag, which needs a non-null parent when true.
        View root = inflater.inflate(LayoutRes.searchScreen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SearchScreenBinding bind(@NonNull View root) {
        // Check order: first icon, relative layout, linear layout, row, edit text, list, second
        // icon, third icon, toolbar.
        int id = ResourceIdBlockS.searchScreenFirstIcon;
        ImageView firstIcon = root.findViewById(id);
        if (firstIcon == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.searchScreenRelativeLayout;
        RelativeLayout relativeLayout = root.findViewById(id);
        if (relativeLayout == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.searchScreenLinearLayout;
        LinearLayout linearLayout = root.findViewById(id);
        if (linearLayout == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        // The row is checked before the edit text and the later children, so a missing row is
        // reported first. A row that is present but lacks one of its own children fails inside
        // ButtonRowBinding.bind, and the message names that inner child's id.
        id = ResourceIdBlockS.searchScreenButtonRow;
        View buttonRowView = root.findViewById(id);
        if (buttonRowView == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        // ButtonRowBinding.bind casts the row view to ConstraintLayout, so the included row's root
        // must be of that class.
        ButtonRowBinding buttonRow = ButtonRowBinding.bind(buttonRowView);

        id = ResourceIdBlockS.searchScreenEditText;
        EditText editText = root.findViewById(id);
        if (editText == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.searchScreenRecyclerView;
        RecyclerView recyclerView = root.findViewById(id);
        if (recyclerView == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.searchScreenSecondIcon;
        ImageView secondIcon = root.findViewById(id);
        if (secondIcon == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.searchScreenThirdIcon;
        ImageView thirdIcon = root.findViewById(id);
        if (thirdIcon == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = ResourceIdBlockS.searchScreenToolbar;
        Toolbar toolbar = root.findViewById(id);
        if (toolbar == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        // The root is cast only after every child and the nested row were bound; a root that is
        // not a LinearLayout throws ClassCastException here.
        return new SearchScreenBinding((LinearLayout) root,
                firstIcon,
                relativeLayout,
                linearLayout,
                buttonRow,
                editText,
                recyclerView,
                secondIcon,
                thirdIcon,
                toolbar);
    }
}
