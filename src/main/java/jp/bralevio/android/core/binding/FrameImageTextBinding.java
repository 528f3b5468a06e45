/*
 * Wraps the frame_image_text layout: a FrameLayout root with a generic content view, an image view
 * and two text views. inflate builds the tree and passes its root to bind. bind resolves the four
 * children by ID and returns the instance only when every lookup succeeds; otherwise it throws
 * NullPointerException with the first missing ID.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ViewIds;

public final class FrameImageTextBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View contentView;

  @NonNull
  public final ImageView imageIcon;

  @NonNull
  public final TextView textTime;

  @NonNull
  public final TextView textText;

  private FrameImageTextBinding(@NonNull FrameLayout rootView, @NonNull View contentView,
      @NonNull ImageView imageView, @NonNull TextView subtitleText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.contentView = contentView;
    this.imageIcon = imageView;
    // textTime receives the view under subtitle_text, and textText the one under title_text.
    this.textTime = subtitleText;
    this.textText = titleText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrameImageTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching is done explicitly below and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(LayoutRes.frame_image_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrameImageTextBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      id = ViewIds.content_view;
      // No cast is applied, so a view of any type under content_view is accepted.
      View contentView = rootView.findViewById(id);
      if (contentView == null) {
        break missingId;
      }

      id = ViewIds.image_view;
      ImageView imageView = (ImageView) rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = ViewIds.subtitle_text;
      TextView subtitleText = (TextView) rootView.findViewById(id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ViewIds.title_text;
      TextView titleText = (TextView) rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      // The FrameLayout cast of the root runs after all four lookups. A root of another type
      // throws ClassCastException here.
      return new FrameImageTextBinding((FrameLayout) rootView, contentView, imageView, subtitleText,
          titleText);
    }
    // id is the ID whose lookup failed. getResourceName expands it to "package:type/entry" for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
