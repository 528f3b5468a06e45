/*
 * Binds the constraint_images layout: a ConstraintLayout root with six image views, two text views
 * and one plain View. Callers can inflate with or without a parent. Both inflate overloads end in
 * bind, which resolves all nine children by ID and passes them to the private constructor. If a
 * child is missing, bind throws NullPointerException naming that child's ID instead of returning a
 * partly filled binding.
 */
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

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ViewIds;

public final class ConstraintImagesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView buttonMicOff;

  @NonNull
  public final ImageView buttonCancelOrHang;

  @NonNull
  public final ImageView buttonSpeakerOn;

  @NonNull
  public final ImageView buttonMenu;

  @NonNull
  public final ImageView imageAvatar;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final TextView textCallStatus;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final View viewRipple;

  private ConstraintImagesBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView leftIcon, @NonNull ImageView centerIcon, @NonNull ImageView rightIcon,
      @NonNull ImageView topIcon, @NonNull ImageView bottomIcon, @NonNull ImageView closeIcon,
      @NonNull TextView titleText, @NonNull TextView descriptionText, @NonNull View divider) {
    this.rootView = rootView;
    // Fields take the views from these IDs: buttonMicOff from left_icon, buttonCancelOrHang from
    // center_icon, buttonSpeakerOn from right_icon, buttonMenu from top_icon, imageAvatar from
    // icon_image, textCallStatus from header_text, and viewRipple from divider.
    this.buttonMicOff = leftIcon;
    this.buttonCancelOrHang = centerIcon;
    this.buttonSpeakerOn = rightIcon;
    this.buttonMenu = topIcon;
    this.imageAvatar = bottomIcon;
    this.closeIcon = closeIcon;
    this.textCallStatus = titleText;
    this.descriptionText = descriptionText;
    this.viewRipple = divider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConstraintImagesBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attachment, the root is returned detached. It gets no layout
    // params from a parent until some caller adds it to a view group.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConstraintImagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplying the parent with attachToRoot false lets it provide layout params while attaching
    // stays under the caller's control. attachToParent set to true requires a non-null parent.
    View root = inflater.inflate(LayoutRes.constraint_images, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConstraintImagesBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      // The nine lookups run in this order. The first one that returns null ends the block, so
      // later IDs are not checked at all. For example, if right_icon and close_icon are both
      // missing, only right_icon is reported.
      id = ViewIds.left_icon;
      ImageView leftIcon = (ImageView) rootView.findViewById(id);
      if (leftIcon == null) {
        break missingId;
      }

      id = ViewIds.center_icon;
      ImageView centerIcon = (ImageView) rootView.findViewById(id);
      if (centerIcon == null) {
        break missingId;
      }

      id = ViewIds.right_icon;
      ImageView rightIcon = (ImageView) rootView.findViewById(id);
      if (rightIcon == null) {
        break missingId;
      }

      id = ViewIds.top_icon;
      ImageView topIcon = (ImageView) rootView.findViewById(id);
      if (topIcon == null) {
        break missingId;
      }

      id = ViewIds.icon_image;
      ImageView bottomIcon = (ImageView) rootView.findViewById(id);
      if (bottomIcon == null) {
        break missingId;
      }

      id = ViewIds.close_icon;
      ImageView closeIcon = (ImageView) rootView.findViewById(id);
      if (closeIcon == null) {
        break missingId;
      }

      id = ViewIds.header_text;
      TextView titleText = (TextView) rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.description_text;
      TextView descriptionText = (TextView) rootView.findViewById(id);
      if (descriptionText == null) {
        break missingId;
      }

      id = ViewIds.divider;
      // No cast is applied here, so any View subclass under the divider ID is accepted.
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      // The cast of the root to ConstraintLayout happens only once every child lookup has
      // succeeded.
      return new ConstraintImagesBinding((ConstraintLayout) rootView, leftIcon, centerIcon,
          rightIcon, topIcon, bottomIcon, closeIcon, titleText, descriptionText, divider);
    }
    // id still holds the ID whose lookup returned null. Its resource name, in "package:type/entry"
    // form, completes the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
