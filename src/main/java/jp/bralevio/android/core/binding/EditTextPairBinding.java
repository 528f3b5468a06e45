/*
 * Inflates or wraps an edit_text_pair view tree and exposes its edit field and two flanking text
 * views as typed fields. The one-argument inflate delegates to the three-argument one, which
 * delegates to bind. bind checks pair_edit, pair_start_text and pair_end_text in that order and
 * throws naming the first one absent. Only after all three are found is the root cast to
 * ConstraintLayout.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.R;

public final class EditTextPairBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final EditText editInquiry;

    @NonNull
    public final TextView start;

    @NonNull
    public final TextView end;

    private EditTextPairBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull EditText report,
            @NonNull TextView start,
            @NonNull TextView end) {
        this.rootView = rootView;
        // The parameter named report is stored as editInquiry; bind supplies it from the pair_edit
        // lookup.
        this.editInquiry = report;
        this.start = start;
        this.end = end;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EditTextPairBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EditTextPairBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is used only for layout params here; adding to it happens separately when
        // attachToParent is true.
        @NonNull View root = inflater.inflate(R.layout.edit_text_pair, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EditTextPairBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first view that is missing.
        int id;
        // Lookup order decides the error: if pair_start_text and pair_end_text are both missing,
        // id still holds pair_start_text when the break fires, so only that name appears in the
        // message.
        missingId: {
            id = R.id.pair_edit;
            @Nullable EditText report = rootView.findViewById(id);
            if (report == null) {
                break missingId;
            }

            id = R.id.pair_start_text;
            @Nullable TextView start = rootView.findViewById(id);
            if (start == null) {
                break missingId;
            }

            id = R.id.pair_end_text;
            @Nullable TextView end = rootView.findViewById(id);
            if (end == null) {
                break missingId;
            }

            // The cast comes after every lookup, so a missing child is reported before a wrong
            // root type would be.
            return new EditTextPairBinding((ConstraintLayout) rootView, report, start, end);
        }
        @NonNull String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
