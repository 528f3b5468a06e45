/*
 * Holds typed references to the three child views of a user item layout whose root is a
 * ConstraintLayout. inflate builds the view tree, adds it to the parent if asked, and hands the
 * root to bind, which looks up each child by id and fails on the first one that is absent.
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

/**
 * A user tile of the hima users list: avatar, online indicator and nickname under a
 * ConstraintLayout root.
 */
public final class ItemUserBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageAvatar;

  @NonNull
  public final ImageView imageOnline;

  @NonNull
  public final TextView textNickname;

  private ItemUserBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageAvatar,
      @NonNull ImageView imageOnline, @NonNull TextView textNickname) {
    this.rootView = rootView;
    this.imageAvatar = imageAvatar;
    this.imageOnline = imageOnline;
    this.textNickname = textNickname;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding by hand means inflate always binds the item's own
    // root, never the parent; attachToParent true requires a non-null parent.
    View root = inflater.inflate(LayoutRes.itemUser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUserBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break it names the view that was not found.
    int id;
    missingId: {
      id = ViewIds.imageAvatar;
      ImageView imageAvatar = rootView.findViewById(id);
      if (imageAvatar == null) {
        break missingId;
      }

      id = ViewIds.imageOnline;
      ImageView imageOnline = rootView.findViewById(id);
      if (imageOnline == null) {
        break missingId;
      }

      id = ViewIds.textNickname;
      TextView textNickname = rootView.findViewById(id);
      if (textNickname == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new ItemUserBinding((ConstraintLayout) rootView, imageAvatar, imageOnline,
          textNickname);
    }
    // getResourceName turns the int id into a readable package:id/name form for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
