/*
 * Binds the menu item layout. inflate builds it under an optional parent and passes the root to
 * bind, which resolves the button, the logo image, the caption and the trailing icon in that order
 * and hands them to the constructor. Any missing view ends bind with an exception naming its
 * resource.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ViewIds;

public final class MenuItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton menuButton;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final TextView captionText;

  @NonNull
  public final ImageView trailingIcon;

  private MenuItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton menuButton,
      @NonNull ImageView logoImage, @NonNull TextView captionText,
      @NonNull ImageView trailingIcon) {
    this.rootView = rootView;
    this.menuButton = menuButton;
    this.logoImage = logoImage;
    this.captionText = captionText;
    this.trailingIcon = trailingIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, since addView below is called on it.
    View root = inflater.inflate(LayoutRes.menuItem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = ViewIds.menuButton;
      // ImageButton extends ImageView, so a plain ImageView under this id fails the cast, while an
      // ImageButton under the logo id would pass.
      ImageButton menuButton = rootView.findViewById(id);
      if (menuButton == null) {
        break missingId;
      }

      id = ViewIds.logoImage;
      ImageView logoImage = rootView.findViewById(id);
      if (logoImage == null) {
        break missingId;
      }

      id = ViewIds.captionText;
      TextView captionText = rootView.findViewById(id);
      if (captionText == null) {
        break missingId;
      }

      id = ViewIds.trailingIcon;
      ImageView trailingIcon = rootView.findViewById(id);
      if (trailingIcon == null) {
        break missingId;
      }

      // The four fields stay bound to these exact views for the life of the holder.
      return new MenuItemBinding((ConstraintLayout) rootView, menuButton, logoImage, captionText,
          trailingIcon);
    }
    // Reached only through a break. id holds the id of the missing view, for instance
    // ViewIds.captionText when the third lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
