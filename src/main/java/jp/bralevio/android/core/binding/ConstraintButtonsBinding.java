/*
 * Wraps the constraint_buttons layout: a ConstraintLayout root holding two MaterialButtons, one
 * image and four text views. inflate builds the tree and delegates to bind. bind resolves each
 * child by ID, in a fixed order, before calling the private constructor, so a returned instance
 * never lacks a view. If any child is absent, bind throws NullPointerException carrying that
 * child's resource name and builds no instance.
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

import com.google.android.material.button.MaterialButton;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ViewIds;

public final class ConstraintButtonsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton positiveButton;

  @NonNull
  public final MaterialButton negativeButton;

  @NonNull
  public final ImageView imageAvatar;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final TextView captionText;

  private ConstraintButtonsBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton positiveButton, @NonNull MaterialButton negativeButton,
      @NonNull ImageView iconImage, @NonNull TextView titleText, @NonNull TextView messageText,
      @NonNull TextView footerText, @NonNull TextView captionText) {
    this.rootView = rootView;
    this.positiveButton = positiveButton;
    this.negativeButton = negativeButton;
    // imageAvatar receives the view found under ViewIds.icon_image.
    this.imageAvatar = iconImage;
    // The text fields map to IDs as follows: titleText comes from dialog_title_text, messageText
    // from primary_text, footerText from secondary_text, and captionText from title_text. Go by
    // these IDs, not by the field names, when changing the layout.
    this.titleText = titleText;
    this.messageText = messageText;
    this.footerText = footerText;
    this.captionText = captionText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConstraintButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params without the root being attached during inflation. When
    // attachToParent is true, the addView call below needs a non-null parent.
    View root = inflater.inflate(LayoutRes.constraint_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConstraintButtonsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      // The lookup order decides which ID is reported. For example, if both negative_button and
      // title_text are absent, the loop stops at negative_button and only that ID appears in the
      // exception.
      id = ViewIds.positive_button;
      // The cast throws ClassCastException if the view under this ID is not a MaterialButton.
      MaterialButton positiveButton = (MaterialButton) rootView.findViewById(id);
      if (positiveButton == null) {
        break missingId;
      }

      id = ViewIds.negative_button;
      MaterialButton negativeButton = (MaterialButton) rootView.findViewById(id);
      if (negativeButton == null) {
        break missingId;
      }

      id = ViewIds.icon_image;
      ImageView iconImage = (ImageView) rootView.findViewById(id);
      if (iconImage == null) {
        break missingId;
      }

      id = ViewIds.dialog_title_text;
      TextView titleText = (TextView) rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.primary_text;
      TextView messageText = (TextView) rootView.findViewById(id);
      if (messageText == null) {
        break missingId;
      }

      id = ViewIds.secondary_text;
      TextView footerText = (TextView) rootView.findViewById(id);
      if (footerText == null) {
        break missingId;
      }

      id = ViewIds.title_text;
      TextView captionText = (TextView) rootView.findViewById(id);
      if (captionText == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after all seven children have been found.
      return new ConstraintButtonsBinding((ConstraintLayout) rootView, positiveButton,
          negativeButton, iconImage, titleText, messageText, footerText, captionText);
    }
    // id holds the ID of the lookup that broke out of the block. getResourceName renders it as
    // "package:type/entry" for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
