/*
 * Binds a nested section of thirteen views: eight ImageViews under grid_icon1 to grid_icon8, a
 * plain View under grid_divider, and four ImageViews whose ids are read from ViewIds. There is no
 * inflate method: ComposedPanelBinding and TwoColumnPanelBinding call bind on the section view
 * they located, so this class only sees a tree inflated by its parent's layout. bind checks each
 * id in order, and its exception also aborts the enclosing binding.
 */
package jp.bralevio.android.core.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.R;
import jp.bralevio.android.core.ViewIds;

public final class ImageGridBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView buttonAccept;

  @NonNull
  public final ImageView buttonBgm;

  @NonNull
  public final ImageView buttonCamera;

  @NonNull
  public final ImageView buttonEffect;

  @NonNull
  public final ImageView buttonHang;

  @NonNull
  public final ImageView buttonMicOff;

  @NonNull
  public final ImageView buttonSpeakerOn;

  @NonNull
  public final ImageView buttonSwitchCamera;

  /**
   * The one child bound as a plain View, found under grid_divider; any narrower cast is left to
   * the caller.
   */
  @NonNull
  public final View viewTopButtonsAnchor;

  @NonNull
  public final ImageView buttonLock;

  @NonNull
  public final ImageView buttonMinimize;

  @NonNull
  public final ImageView buttonSpeaker;

  @NonNull
  public final ImageView buttonVideo;

  /**
   * Parameters are taken by position: icon1 to icon8 become buttonAccept through
   * buttonSwitchCamera in the order listed, so reordering the lookups in bind changes which view
   * each field points at.
   */
  private ImageGridBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView icon1,
      @NonNull ImageView icon2, @NonNull ImageView icon3, @NonNull ImageView icon4,
      @NonNull ImageView icon5, @NonNull ImageView icon6, @NonNull ImageView icon7,
      @NonNull ImageView icon8, @NonNull View divider, @NonNull ImageView buttonLock, @NonNull ImageView buttonMinimize, @NonNull ImageView buttonSpeaker, @NonNull ImageView buttonVideo) {
    this.rootView = rootView;
    this.buttonAccept = icon1;
    this.buttonBgm = icon2;
    this.buttonCamera = icon3;
    this.buttonEffect = icon4;
    this.buttonHang = icon5;
    this.buttonMicOff = icon6;
    this.buttonSpeakerOn = icon7;
    this.buttonSwitchCamera = icon8;
    this.viewTopButtonsAnchor = divider;
    this.buttonLock = buttonLock;
    this.buttonMinimize = buttonMinimize;
    this.buttonSpeaker = buttonSpeaker;
    this.buttonVideo = buttonVideo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageGridBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // id is rewritten before every lookup so the exit after this block names the exact view that
    // was absent.
    missingId: {
      id = R.id.grid_icon1;
      ImageView icon1 = rootView.findViewById(id);
      if (icon1 == null) {
        break missingId;
      }

      id = R.id.grid_icon2;
      ImageView icon2 = rootView.findViewById(id);
      if (icon2 == null) {
        break missingId;
      }

      id = R.id.grid_icon3;
      ImageView icon3 = rootView.findViewById(id);
      if (icon3 == null) {
        break missingId;
      }

      id = R.id.grid_icon4;
      ImageView icon4 = rootView.findViewById(id);
      if (icon4 == null) {
        break missingId;
      }

      id = R.id.grid_icon5;
      ImageView icon5 = rootView.findViewById(id);
      if (icon5 == null) {
        break missingId;
      }

      id = R.id.grid_icon6;
      ImageView icon6 = rootView.findViewById(id);
      if (icon6 == null) {
        break missingId;
      }

      id = R.id.grid_icon7;
      ImageView icon7 = rootView.findViewById(id);
      if (icon7 == null) {
        break missingId;
      }

      id = R.id.grid_icon8;
      ImageView icon8 = rootView.findViewById(id);
      if (icon8 == null) {
        break missingId;
      }

      id = R.id.grid_divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      // These four ids come from ViewIds; if any of them names no resource, getResourceName below
      // throws Resources.NotFoundException instead of building the message.
      id = ViewIds.buttonLock;
      ImageView buttonLock = rootView.findViewById(id);
      if (buttonLock == null) {
        break missingId;
      }

      id = ViewIds.buttonMinimize;
      ImageView buttonMinimize = rootView.findViewById(id);
      if (buttonMinimize == null) {
        break missingId;
      }

      id = ViewIds.buttonSpeaker;
      ImageView buttonSpeaker = rootView.findViewById(id);
      if (buttonSpeaker == null) {
        break missingId;
      }

      id = ViewIds.buttonVideo;
      ImageView buttonVideo = rootView.findViewById(id);
      if (buttonVideo == null) {
        break missingId;
      }

      // The section root must be a ConstraintLayout for this cast to succeed.
      return new ImageGridBinding((ConstraintLayout) rootView, icon1, icon2, icon3, icon4, icon5,
          icon6, icon7, icon8, divider, buttonLock, buttonMinimize, buttonSpeaker, buttonVideo);
    }
    // Reached only by a break, with id set to the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
