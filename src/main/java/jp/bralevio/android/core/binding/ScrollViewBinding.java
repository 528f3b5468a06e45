/*
 * Inflates or wraps a scroll_view view tree with a ScrollView root and exposes its icon, container
 * layout, RecyclerView, an EditText and six text views as typed fields. inflate builds the tree
 * unattached, optionally adds it to parent, and passes the root to bind. bind checks ten IDs in a
 * fixed order and throws naming the first one missing; the root is cast only in the final return.
 * The order of lookups differs from the constructor's parameter order, so each local must go to
 * the matching slot.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.R;

public final class ScrollViewBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final ImageView imageContentIcon;

    /**
     * Filled from scroll_container, the last lookup in bind.
     */
    @NonNull
    public final LinearLayout viewPostContent;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Filled from scroll_text; secondText through sixthText come from scroll_text2 through
     * scroll_text6 in sequence.
     */
    @NonNull
    public final TextView textCategory;

    /**
     * Typed as EditText and filled from scroll_edit, although the name suggests plain text.
     */
    @NonNull
    public final EditText textReason;

    @NonNull
    public final TextView secondText;

    @NonNull
    public final TextView thirdText;

    @NonNull
    public final TextView fourthText;

    @NonNull
    public final TextView fifthText;

    @NonNull
    public final TextView sixthText;

    private ScrollViewBinding(
            @NonNull ScrollView rootView,
            @NonNull ImageView imageView,
            @NonNull LinearLayout layout,
            @NonNull RecyclerView recyclerView,
            @NonNull TextView textView,
            @NonNull EditText editText,
            @NonNull TextView textView2,
            @NonNull TextView textView3,
            @NonNull TextView textView4,
            @NonNull TextView textView5,
            @NonNull TextView textView6) {
        this.rootView = rootView;
        this.imageContentIcon = imageView;
        this.viewPostContent = layout;
        this.recyclerView = recyclerView;
        this.textCategory = textView;
        this.textReason = editText;
        this.secondText = textView2;
        this.thirdText = textView3;
        this.fourthText = textView4;
        this.fifthText = textView5;
        this.sixthText = textView6;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ScrollViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ScrollViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching gives the root parent-based layout params and
        // leaves attachment to the check below.
        @NonNull View root = inflater.inflate(R.layout.scroll_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ScrollViewBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first view that is missing.
        int id;
        // The break leaves id at the first missing view; with scroll_image and scroll_edit both
        // absent, scroll_image is reported because it is checked first.
        missingId: {
            id = R.id.scroll_image;
            @Nullable ImageView imageView = rootView.findViewById(id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.scroll_list;
            @Nullable RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.scroll_text;
            @Nullable TextView textView = rootView.findViewById(id);
            if (textView == null) {
                break missingId;
            }

            id = R.id.scroll_text2;
            @Nullable TextView textView2 = rootView.findViewById(id);
            if (textView2 == null) {
                break missingId;
            }

            id = R.id.scroll_text3;
            @Nullable TextView textView3 = rootView.findViewById(id);
            if (textView3 == null) {
                break missingId;
            }

            id = R.id.scroll_text4;
            @Nullable TextView textView4 = rootView.findViewById(id);
            if (textView4 == null) {
                break missingId;
            }

            id = R.id.scroll_text5;
            @Nullable TextView textView5 = rootView.findViewById(id);
            if (textView5 == null) {
                break missingId;
            }

            id = R.id.scroll_text6;
            @Nullable TextView textView6 = rootView.findViewById(id);
            if (textView6 == null) {
                break missingId;
            }

            // The edit field and the container are looked up after the text views even though the
            // constructor takes them earlier.
            id = R.id.scroll_edit;
            @Nullable EditText editText = rootView.findViewById(id);
            if (editText == null) {
                break missingId;
            }

            id = R.id.scroll_container;
            @Nullable LinearLayout layout = rootView.findViewById(id);
            if (layout == null) {
                break missingId;
            }

            // The ScrollView cast runs only after all ten lookups succeed, so a missing child is
            // reported before a wrong root type.
            return new ScrollViewBinding((ScrollView) rootView, imageView, layout, recyclerView, textView,
                    editText, textView2, textView3, textView4, textView5, textView6);
        }
        // The integer ID from the break is turned into its resource name for the exception text.
        @NonNull String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
