/*
 * Binds the form layout that has a toolbar. inflate creates the layout, and bind resolves eleven
 * children by id plus one taken from the root itself, then passes these twelve and the root to the
 * constructor. The holder's fields are public and final, so screens read views from it without
 * lookups of their own. Lookups stop at the first missing view and report its resource name.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ViewIds;

public final class FormToolbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout buttonProfileIcon;

  @NonNull
  public final LinearLayout containerPlace;

  @NonNull
  public final EditText editNickname;

  @NonNull
  public final EditText editAge;

  @NonNull
  public final EditText editPlace;

  @NonNull
  public final EditText editBiography;

  @NonNull
  public final ImageView imageAvatar;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final FrameLayout layoutGenderSelection;

  @NonNull
  public final TextView textBiography;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Parameters are stored under different field names: headerRow becomes buttonProfileIcon and
   * emailField becomes editAge, for example. The mapping is by position, so reordering arguments
   * in bind would silently swap views of the same type.
   */
  private FormToolbarBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout headerRow,
      @NonNull LinearLayout footerRow, @NonNull EditText nameField, @NonNull EditText emailField,
      @NonNull EditText phoneField, @NonNull EditText notesField, @NonNull ImageView logoImage,
      @NonNull LinearLayout contentLayout, @NonNull FrameLayout fragmentContainer,
      @NonNull TextView titleText, @NonNull TextView subtitleText, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.buttonProfileIcon = headerRow;
    this.containerPlace = footerRow;
    this.editNickname = nameField;
    this.editAge = emailField;
    this.editPlace = phoneField;
    this.editBiography = notesField;
    this.imageAvatar = logoImage;
    this.contentLayout = contentLayout;
    this.layoutGenderSelection = fragmentContainer;
    this.textBiography = titleText;
    this.subtitleText = subtitleText;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params to the inflated root, and attaching waits for the flag
    // below.
    View root = inflater.inflate(LayoutRes.formToolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormToolbarBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = ViewIds.headerRow;
      LinearLayout headerRow = rootView.findViewById(id);
      if (headerRow == null) {
        break missingId;
      }

      id = ViewIds.footerRow;
      LinearLayout footerRow = rootView.findViewById(id);
      if (footerRow == null) {
        break missingId;
      }

      id = ViewIds.nameField;
      EditText nameField = rootView.findViewById(id);
      if (nameField == null) {
        break missingId;
      }

      id = ViewIds.emailField;
      EditText emailField = rootView.findViewById(id);
      if (emailField == null) {
        break missingId;
      }

      id = ViewIds.phoneField;
      EditText phoneField = rootView.findViewById(id);
      if (phoneField == null) {
        break missingId;
      }

      id = ViewIds.notesField;
      EditText notesField = rootView.findViewById(id);
      if (notesField == null) {
        break missingId;
      }

      // CardBinding and SearchScreenBinding2 also use the mainImage id, each against its own
      // layout.
      id = ViewIds.mainImage;
      ImageView logoImage = rootView.findViewById(id);
      if (logoImage == null) {
        break missingId;
      }

      // contentLayout is not looked up: it is the root cast to LinearLayout, so the field and
      // getRoot() refer to one object and it cannot be missing. A root that is not a LinearLayout
      // throws ClassCastException here, before the remaining four lookups.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = ViewIds.fragmentContainer;
      FrameLayout fragmentContainer = rootView.findViewById(id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = ViewIds.toolbarTitleText;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.toolbarSubtitleText;
      TextView subtitleText = rootView.findViewById(id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ViewIds.toolbar;
      // Toolbar here is the AndroidX appcompat class, so a framework android.widget.Toolbar under
      // this id would fail the cast.
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      return new FormToolbarBinding((LinearLayout) rootView, headerRow, footerRow, nameField,
          emailField, phoneField, notesField, logoImage, contentLayout, fragmentContainer,
          titleText, subtitleText, toolbar);
    }
    // id still holds the last id assigned before the break. A missing phoneField, for example,
    // leaves ViewIds.phoneField, whose entry name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
