/*
 * Exposes the children of a form laid out in a ConstraintLayout: three TextInputEditTexts, their
 * three TextInputLayouts and two text views. Only bind is offered, so callers must already hold an
 * inflated root, for example from a layout included elsewhere. bind checks all eight IDs in order
 * and then constructs the instance. If any ID is absent, it throws NullPointerException naming the
 * first missing one and returns nothing.
 */
package jp.bralevio.android.core.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import jp.bralevio.android.core.ViewIds;

public final class ConstraintInputFormBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText editIdCardCheckDateYear;

  @NonNull
  public final TextInputEditText editIdCardCheckDateMonth;

  @NonNull
  public final TextInputEditText editIdCardCheckDateDay;

  @NonNull
  public final TextView textIdCardCheckDateTitle;

  @NonNull
  public final TextView textIdCardCheckDateInfo;

  @NonNull
  public final TextInputLayout nameLayout;

  @NonNull
  public final TextInputLayout emailLayout;

  @NonNull
  public final TextInputLayout phoneLayout;

  private ConstraintInputFormBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText nameInput, @NonNull TextInputEditText emailInput,
      @NonNull TextInputEditText phoneInput, @NonNull TextView emailLabel,
      @NonNull TextView errorLabel, @NonNull TextInputLayout nameLayout,
      @NonNull TextInputLayout emailLayout, @NonNull TextInputLayout phoneLayout) {
    this.rootView = rootView;
    // The three edit fields take the views found under name_input, email_input and phone_input, in
    // that order.
    this.editIdCardCheckDateYear = nameInput;
    this.editIdCardCheckDateMonth = emailInput;
    this.editIdCardCheckDateDay = phoneInput;
    // textIdCardCheckDateTitle comes from email_label and textIdCardCheckDateInfo from
    // error_label. The three layout fields come from the name_layout, email_layout and
    // phone_layout IDs.
    this.textIdCardCheckDateTitle = emailLabel;
    this.textIdCardCheckDateInfo = errorLabel;
    this.nameLayout = nameLayout;
    this.emailLayout = emailLayout;
    this.phoneLayout = phoneLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConstraintInputFormBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      // The edit texts are looked up before their TextInputLayouts. If both phone_input and
      // name_layout are missing, the message therefore names phone_input.
      id = ViewIds.name_input;
      // The cast throws ClassCastException if the view under this ID is not a TextInputEditText.
      TextInputEditText nameInput = (TextInputEditText) rootView.findViewById(id);
      if (nameInput == null) {
        break missingId;
      }

      id = ViewIds.email_input;
      TextInputEditText emailInput = (TextInputEditText) rootView.findViewById(id);
      if (emailInput == null) {
        break missingId;
      }

      id = ViewIds.phone_input;
      TextInputEditText phoneInput = (TextInputEditText) rootView.findViewById(id);
      if (phoneInput == null) {
        break missingId;
      }

      id = ViewIds.email_label;
      TextView emailLabel = (TextView) rootView.findViewById(id);
      if (emailLabel == null) {
        break missingId;
      }

      id = ViewIds.error_label;
      TextView errorLabel = (TextView) rootView.findViewById(id);
      if (errorLabel == null) {
        break missingId;
      }

      id = ViewIds.name_layout;
      TextInputLayout nameLayout = (TextInputLayout) rootView.findViewById(id);
      if (nameLayout == null) {
        break missingId;
      }

      id = ViewIds.email_layout;
      TextInputLayout emailLayout = (TextInputLayout) rootView.findViewById(id);
      if (emailLayout == null) {
        break missingId;
      }

      id = ViewIds.phone_layout;
      TextInputLayout phoneLayout = (TextInputLayout) rootView.findViewById(id);
      if (phoneLayout == null) {
        break missingId;
      }

      // The root becomes a ConstraintLayout only after all eight lookups succeed, so a wrong root
      // type is found last.
      return new ConstraintInputFormBinding((ConstraintLayout) rootView, nameInput, emailInput,
          phoneInput, emailLabel, errorLabel, nameLayout, emailLayout, phoneLayout);
    }
    // id is whichever ID was assigned just before the failing lookup. getResourceName gives its
    // full "package:type/entry" name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
