/*
 * Gives named access to the views of the layout_edit_form layout: a header row of back, search and
 * menu buttons with a title, five text inputs, a ConstraintLayout Group and two text lines.
 * inflate builds the tree detached, adds it to parent only when asked, then calls bind. bind looks
 * up twelve views in a fixed order before building the binding. Only the three-argument inflate
 * exists here, so callers always supply parent and the attach flag themselves.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.R;

public final class EditFormBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton backButton;

  /**
   * Found under form_title_text, not under title_text as in the panel bindings.
   */
  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageButton searchButton;

  @NonNull
  public final ImageButton menuButton;

  /**
   * editId through editConfirmPassword hold the views found under input1 to input5 in that order;
   * the constructor maps them purely by position, so swapping arguments silently rebinds the
   * fields.
   */
  @NonNull
  public final EditText editId;

  @NonNull
  public final EditText editEmail;

  @NonNull
  public final EditText editPassword;

  @NonNull
  public final EditText editNewPassword;

  @NonNull
  public final EditText editConfirmPassword;

  /**
   * A ConstraintLayout Group keeps a list of referenced view ids and applies visibility to all of
   * them together; those views are not its children.
   */
  @NonNull
  public final Group groupCurrentEmail;

  @NonNull
  public final TextView summaryText;

  @NonNull
  public final TextView footerText;

  private EditFormBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton backButton,
      @NonNull TextView titleText, @NonNull ImageButton searchButton,
      @NonNull ImageButton menuButton, @NonNull EditText input1, @NonNull EditText input2,
      @NonNull EditText input3, @NonNull EditText input4, @NonNull EditText input5,
      @NonNull Group group, @NonNull TextView summaryText, @NonNull TextView footerText) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.titleText = titleText;
    this.searchButton = searchButton;
    this.menuButton = menuButton;
    this.editId = input1;
    this.editEmail = input2;
    this.editPassword = input3;
    this.editNewPassword = input4;
    this.editConfirmPassword = input5;
    this.groupCurrentEmail = group;
    this.summaryText = summaryText;
    this.footerText = footerText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the form's own root, which bind needs, instead of
    // returning parent.
    View root = inflater.inflate(R.layout.layout_edit_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditFormBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Setting id before each findViewById lets the shared exit below name whichever lookup failed;
    // with two views absent only the earlier one in this order is reported.
    missingId: {
      id = R.id.back_button;
      ImageButton backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.form_title_text;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.search_button;
      ImageButton searchButton = rootView.findViewById(id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.menu_button;
      ImageButton menuButton = rootView.findViewById(id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.input1;
      EditText input1 = rootView.findViewById(id);
      if (input1 == null) {
        break missingId;
      }

      id = R.id.input2;
      EditText input2 = rootView.findViewById(id);
      if (input2 == null) {
        break missingId;
      }

      id = R.id.input3;
      EditText input3 = rootView.findViewById(id);
      if (input3 == null) {
        break missingId;
      }

      id = R.id.input4;
      EditText input4 = rootView.findViewById(id);
      if (input4 == null) {
        break missingId;
      }

      id = R.id.input5;
      EditText input5 = rootView.findViewById(id);
      if (input5 == null) {
        break missingId;
      }

      id = R.id.input_group;
      // The Group is required like every other view here; a layout without input_group fails
      // binding.
      Group group = rootView.findViewById(id);
      if (group == null) {
        break missingId;
      }

      id = R.id.summary_text;
      TextView summaryText = rootView.findViewById(id);
      if (summaryText == null) {
        break missingId;
      }

      id = R.id.footer_text;
      TextView footerText = rootView.findViewById(id);
      if (footerText == null) {
        break missingId;
      }

      // Casting the root to ConstraintLayout throws ClassCastException for any other root type,
      // even after all twelve lookups succeeded.
      return new EditFormBinding((ConstraintLayout) rootView, backButton, titleText, searchButton,
          menuButton, input1, input2, input3, input4, input5, group, summaryText, footerText);
    }
    // Only a break reaches this point, with id still holding the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
