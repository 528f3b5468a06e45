/*
 * Binds the profile item layout. Inflate builds the tree, and bind resolves eight required views
 * into final fields beside the ConstraintLayout root. Those are two MaterialButtons, two
 * ImageViews, a FrameLayout and three TextViews. The lookups run in a fixed order. The first id
 * not found ends binding with a NullPointerException that names it, so a returned instance never
 * holds a null field.
 */
package com.elvinix.partychat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.elvinix.partychat.R;

public final class ItemProfileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton buttonChat;

  @NonNull
  public final MaterialButton buttonSetting;

  @NonNull
  public final ImageView imageAvatar;

  @NonNull
  public final ImageView imageIdCardCheckBadge;

  @NonNull
  public final FrameLayout layoutProfileIcon;

  @NonNull
  public final TextView textBio;

  @NonNull
  public final TextView textNickname;

  @NonNull
  public final TextView textStatus;

  /**
   * Private; bind is the only caller and passes views in this exact parameter order.
   */
  private ItemProfileBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton buttonChat, @NonNull MaterialButton buttonSetting,
      @NonNull ImageView imageAvatar, @NonNull ImageView imageIdCardCheckBadge,
      @NonNull FrameLayout layoutProfileIcon, @NonNull TextView textBio,
      @NonNull TextView textNickname, @NonNull TextView textStatus) {
    this.rootView = rootView;
    this.buttonChat = buttonChat;
    this.buttonSetting = buttonSetting;
    this.imageAvatar = imageAvatar;
    this.imageIdCardCheckBadge = imageIdCardCheckBadge;
    this.layoutProfileIcon = layoutProfileIcon;
    this.textBio = textBio;
    this.textNickname = textNickname;
    this.textStatus = textStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * There is no single-argument overload. A null parent works only with attachToParent false.
   */
  @NonNull
  public static ItemProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching here makes the inflater return the profile root itself, which bind needs as
    // its search root and cast target.
    View root = inflater.inflate(R.layout.my_item_profile, parent, false);
    // With true, parent must be non-null, since addView is called on it without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProfileBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    // Order is buttonChat, buttonSetting, imageAvatar, imageIdCardCheckBadge, layoutProfileIcon,
    // textBio, textNickname, textStatus. If both imageAvatar and textBio are missing, only
    // imageAvatar is reported, because it is checked third.
    missingId: {
      id = R.id.buttonChat;
      MaterialButton buttonChat = rootView.findViewById(id);
      if (buttonChat == null) {
        break missingId;
      }

      id = R.id.buttonSetting;
      MaterialButton buttonSetting = rootView.findViewById(id);
      if (buttonSetting == null) {
        break missingId;
      }

      id = R.id.imageAvatar;
      ImageView imageAvatar = rootView.findViewById(id);
      if (imageAvatar == null) {
        break missingId;
      }

      // findViewById searches the whole subtree, so this badge may sit inside a nested container
      // such as layoutProfileIcon and still be found.
      id = R.id.imageIdCardCheckBadge;
      ImageView imageIdCardCheckBadge = rootView.findViewById(id);
      if (imageIdCardCheckBadge == null) {
        break missingId;
      }

      id = R.id.layoutProfileIcon;
      FrameLayout layoutProfileIcon = rootView.findViewById(id);
      if (layoutProfileIcon == null) {
        break missingId;
      }

      id = R.id.textBio;
      TextView textBio = rootView.findViewById(id);
      if (textBio == null) {
        break missingId;
      }

      id = R.id.textNickname;
      TextView textNickname = rootView.findViewById(id);
      if (textNickname == null) {
        break missingId;
      }

      id = R.id.textStatus;
      TextView textStatus = rootView.findViewById(id);
      if (textStatus == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout, after all eight lookups
      // have already succeeded.
      return new ItemProfileBinding((ConstraintLayout) rootView, buttonChat, buttonSetting,
          imageAvatar, imageIdCardCheckBadge, layoutProfileIcon, textBio, textNickname, textStatus);
    }
    // id still holds the failed lookup, so the message names the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
