/*
 * Gives typed access to the views of the layout_composed_panel layout, so callers reach them
 * without repeated lookups. Either inflate overload builds the view tree and hands its root to
 * bind. bind resolves each required view by id, wraps three sub-sections in their own bindings and
 * passes everything to the private constructor. The root must be a ConstraintLayout because bind
 * casts it, and an absent view ends binding with a NullPointerException.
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

import jp.bralevio.android.core.R;

public final class ComposedPanelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageBgVoiceCall;

  /**
   * Child binding over the view found under image_section; its bind has already resolved that
   * section's own buttons, so an absent inner view makes this class's bind fail too.
   */
  @NonNull
  public final ImageGridBinding layoutButtons;

  @NonNull
  public final ImageTextBinding2 layoutCallToolbar;

  @NonNull
  public final ComplexLayoutBinding layoutCallUserVoice;

  /**
   * Holds the TextView found under title_text, while textCallStatus holds the one found under
   * subtitle_text.
   */
  @NonNull
  public final TextView textWarningBottom;

  @NonNull
  public final TextView textCallStatus;

  private ComposedPanelBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView icon,
      @NonNull ImageGridBinding imageSection, @NonNull ImageTextBinding2 infoSection,
      @NonNull ComplexLayoutBinding detailSection, @NonNull TextView titleText,
      @NonNull TextView subtitleText) {
    this.rootView = rootView;
    this.imageBgVoiceCall = icon;
    this.layoutButtons = imageSection;
    this.layoutCallToolbar = infoSection;
    this.layoutCallUserVoice = detailSection;
    this.textWarningBottom = titleText;
    this.textCallStatus = subtitleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComposedPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflated root gets no layout params from a container, and passing
    // false means parent is never touched.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComposedPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the new root rather than parent; bind needs that
    // root, and attaching is done by hand below only when asked.
    View root = inflater.inflate(R.layout.layout_composed_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComposedPanelBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Each lookup stores its id before searching, so a break out of this block leaves id pointing
    // at the view that was not found.
    missingId: {
      id = R.id.panel_icon;
      ImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.image_section;
      View imageSection = rootView.findViewById(id);
      if (imageSection == null) {
        break missingId;
      }
      // Binding the nested section right away checks its inner views before the outer lookups go
      // on, so the order of ids here decides which absent view gets reported.
      ImageGridBinding binding_imageSection = ImageGridBinding.bind(imageSection);

      id = R.id.info_section;
      View infoSection = rootView.findViewById(id);
      if (infoSection == null) {
        break missingId;
      }
      ImageTextBinding2 binding_infoSection = ImageTextBinding2.bind(infoSection);

      id = R.id.detail_section;
      View detailSection = rootView.findViewById(id);
      if (detailSection == null) {
        break missingId;
      }
      ComplexLayoutBinding binding_detailSection = ComplexLayoutBinding.bind(detailSection);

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

      // The cast holds only for a ConstraintLayout root; any other root type throws
      // ClassCastException even after every lookup succeeded.
      return new ComposedPanelBinding((ConstraintLayout) rootView, icon, binding_imageSection,
          binding_infoSection, binding_detailSection, titleText, subtitleText);
    }
    // Reached only through a break; getResourceName turns the numeric id into its readable
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
