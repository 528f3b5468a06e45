/*
 * Gives typed access to the card_image layout: its CardView root plus two text views and three
 * image views. inflate builds the tree from LayoutRes.card_image, adds it to the parent if asked,
 * and passes the root to bind. bind looks up every child by ID and returns an instance only when
 * all of them are present; otherwise it throws NullPointerException. The fields are final and set
 * once in the private constructor, so every instance that is returned holds all six views.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ViewIds;

public final class CardImageBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView imageIdCardCheckBadge;

  @NonNull
  public final ImageView imageAvatar;

  @NonNull
  public final ImageView badgeImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  private CardImageBinding(@NonNull CardView rootView, @NonNull ImageView iconImage,
      @NonNull ImageView thumbnailImage, @NonNull ImageView badgeImage,
      @NonNull TextView titleText, @NonNull TextView subtitleText) {
    this.rootView = rootView;
    // This field takes the view found under ViewIds.icon_image, and imageAvatar below takes the
    // one under thumbnail_image. When editing the layout, match the lookup IDs in bind rather than
    // the field names.
    this.imageIdCardCheckBadge = iconImage;
    this.imageAvatar = thumbnailImage;
    this.badgeImage = badgeImage;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed in but attachToRoot is false, so the parent only supplies layout
    // params. Any attaching happens on the next line, which means bind always receives the
    // inflated root itself. parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(LayoutRes.card_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardImageBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // Each break leaves the block with id still set to the lookup that failed. Control then skips
    // the return and falls to the throw below.
    missingId: {
      id = ViewIds.icon_image;
      ImageView iconImage = (ImageView) rootView.findViewById(id);
      if (iconImage == null) {
        break missingId;
      }

      id = ViewIds.thumbnail_image;
      ImageView thumbnailImage = (ImageView) rootView.findViewById(id);
      if (thumbnailImage == null) {
        break missingId;
      }

      id = ViewIds.badge_image;
      ImageView badgeImage = (ImageView) rootView.findViewById(id);
      if (badgeImage == null) {
        break missingId;
      }

      id = ViewIds.primary_text;
      TextView titleText = (TextView) rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.secondary_text;
      TextView subtitleText = (TextView) rootView.findViewById(id);
      if (subtitleText == null) {
        break missingId;
      }

      // The cast to CardView runs only after all five children are found. A root of another type
      // therefore gives ClassCastException instead of the missing-ID message.
      return new CardImageBinding((CardView) rootView, iconImage, thumbnailImage, badgeImage,
          titleText, subtitleText);
    }
    // getResourceName turns the numeric ID into its "package:type/entry" form. For example, if
    // badge_image is absent, id equals ViewIds.badge_image and that full name is appended to the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
