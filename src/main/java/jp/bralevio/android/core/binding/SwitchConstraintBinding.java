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

import com.google.android.material.switchmaterial.SwitchMaterial;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ViewIds;

/**
 * Wraps the switch_constraint layout: a ConstraintLayout root holding two icons, a SwitchMaterial
 * and two text views. inflate builds the tree and passes its root to bind. bind looks up the
 * children by ID but uses the root itself for the layoutButton field, so that field and getRoot
 * return the same object. A missing child makes bind throw NullPointerException naming its ID.
 */
public final class SwitchConstraintBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageChevronRightIcon;

  @NonNull
  public final ImageView imageImportantIcon;

  @NonNull
  public final ConstraintLayout layoutButton;

  @NonNull
  public final SwitchMaterial switchSetting;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView textSettingValue;

  private SwitchConstraintBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView firstIcon, @NonNull ImageView secondIcon,
      @NonNull ConstraintLayout rootLayout, @NonNull SwitchMaterial switchControl,
      @NonNull TextView titleText, @NonNull TextView subtitleText) {
    this.rootView = rootView;
    // imageChevronRightIcon comes from first_icon, imageImportantIcon from second_icon, and
    // textSettingValue from switch_subtitle_text.
    this.imageChevronRightIcon = firstIcon;
    this.imageImportantIcon = secondIcon;
    // layoutButton is the root view, so click or state changes set through it apply to the whole
    // row.
    this.layoutButton = rootLayout;
    this.switchSetting = switchControl;
    this.titleText = titleText;
    this.textSettingValue = subtitleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SwitchConstraintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching happens below and requires a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(LayoutRes.switch_constraint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SwitchConstraintBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      id = ViewIds.first_icon;
      ImageView firstIcon = (ImageView) rootView.findViewById(id);
      if (firstIcon == null) {
        break missingId;
      }

      id = ViewIds.second_icon;
      ImageView secondIcon = (ImageView) rootView.findViewById(id);
      if (secondIcon == null) {
        break missingId;
      }

      // The root itself carries this layout's ID.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      // The root has already been cast to ConstraintLayout above. A root of another type fails
      // with ClassCastException before switch_control or any later ID is checked.
      id = ViewIds.switch_control;
      // The cast throws ClassCastException if the view under switch_control is not a
      // SwitchMaterial.
      SwitchMaterial switchControl = (SwitchMaterial) rootView.findViewById(id);
      if (switchControl == null) {
        break missingId;
      }

      id = ViewIds.switch_title_text;
      TextView titleText = (TextView) rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.switch_subtitle_text;
      TextView subtitleText = (TextView) rootView.findViewById(id);
      if (subtitleText == null) {
        break missingId;
      }

      // rootLayout is passed twice because it serves as both the binding's root and its
      // layoutButton.
      return new SwitchConstraintBinding(rootLayout, firstIcon, secondIcon, rootLayout,
          switchControl, titleText, subtitleText);
    }
    // id is the ID whose lookup failed, and the cast-root step never sets it. For example, a
    // missing switch_title_text yields that ID's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
