/*
 * Binds the layout_two_column_panel layout: two nested sections bound through ImageGridBinding and
 * ImageTextBinding2, a TwoColumnTileLayout and two TextViews under a ConstraintLayout root. Both
 * inflate overloads lead to bind, which finds each view by id in order and hands each nested
 * section to its own bind right after locating it. An absent view at either level stops binding,
 * and the message names the first id that failed.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.R;
import jp.bralevio.common.view.TwoColumnTileLayout;

public final class TwoColumnPanelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageGridBinding layoutButtons;

  @NonNull
  public final ImageTextBinding2 infoSection;

  /**
   * A custom layout type from jp.bralevio.common.view; bind finds it but configures nothing on it.
   */
  @NonNull
  public final TwoColumnTileLayout tileLayout;

  @NonNull
  public final TextView titleText;

  /**
   * Holds the view found under subtitle_text, while titleText holds the one under title_text.
   */
  @NonNull
  public final TextView textWarningBottom;

  private TwoColumnPanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageGridBinding imageSection, @NonNull ImageTextBinding2 infoSection,
      @NonNull TwoColumnTileLayout tileLayout, @NonNull TextView titleText,
      @NonNull TextView subtitleText) {
    this.rootView = rootView;
    this.layoutButtons = imageSection;
    this.infoSection = infoSection;
    this.tileLayout = tileLayout;
    this.titleText = titleText;
    this.textWarningBottom = subtitleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TwoColumnPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from a container, and false keeps the null
    // parent unused.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TwoColumnPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the panel's own root, which bind needs, rather than
    // parent.
    View root = inflater.inflate(R.layout.layout_two_column_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TwoColumnPanelBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      id = R.id.image_section;
      View imageSection = rootView.findViewById(id);
      if (imageSection == null) {
        break missingId;
      }
      // If the image section lacks any of its thirteen views, the exception comes from
      // ImageGridBinding.bind and names that inner id before info_section is ever looked up.
      ImageGridBinding binding_imageSection = ImageGridBinding.bind(imageSection);

      id = R.id.info_section;
      View infoSection = rootView.findViewById(id);
      if (infoSection == null) {
        break missingId;
      }
      ImageTextBinding2 binding_infoSection = ImageTextBinding2.bind(infoSection);

      id = R.id.tile_layout;
      TwoColumnTileLayout tileLayout = rootView.findViewById(id);
      if (tileLayout == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      TextView subtitleText = rootView.findViewById(id);
      if (subtitleText == null) {
        break missingId;
      }

      // The cast needs a ConstraintLayout root; nested bindings are already complete by this
      // point.
      return new TwoColumnPanelBinding((ConstraintLayout) rootView, binding_imageSection,
          binding_infoSection, tileLayout, titleText, subtitleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
