/*
 * Binds a nested info section of two ImageViews and two TextViews found under info_icon1,
 * info_icon2, info_title and info_subtitle. It offers only bind, which the panel bindings call on
 * the view they located under info_section. Any absent id makes bind fail with a
 * NullPointerException.
 */
package jp.bralevio.android.core.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.R;

public final class ImageTextBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView buttonInfo;

  @NonNull
  public final ImageView buttonSetting;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView textWarningTop;

  /**
   * Arguments map by position: icon1 to buttonInfo, icon2 to buttonSetting, title to title and
   * subtitle to textWarningTop.
   */
  private ImageTextBinding2(@NonNull ConstraintLayout rootView, @NonNull ImageView icon1,
      @NonNull ImageView icon2, @NonNull TextView title, @NonNull TextView subtitle) {
    this.rootView = rootView;
    this.buttonInfo = icon1;
    this.buttonSetting = icon2;
    this.title = title;
    this.textWarningTop = subtitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageTextBinding2 bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // A failed lookup breaks out with id still set to that lookup's id, which the message then
    // names.
    missingId: {
      id = R.id.info_icon1;
      ImageView icon1 = rootView.findViewById(id);
      if (icon1 == null) {
        break missingId;
      }

      id = R.id.info_icon2;
      ImageView icon2 = rootView.findViewById(id);
      if (icon2 == null) {
        break missingId;
      }

      id = R.id.info_title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.info_subtitle;
      TextView subtitle = rootView.findViewById(id);
      if (subtitle == null) {
        break missingId;
      }

      // Requires the section root to be a ConstraintLayout, or the cast throws ClassCastException.
      return new ImageTextBinding2((ConstraintLayout) rootView, icon1, icon2, title, subtitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
