/*
 * Wraps an already inflated layout that holds a DrawView, three images and three texts. There is
 * no inflate here, so the caller must create the view tree and pass its root to bind. bind
 * resolves the seven children in a fixed order and either returns a holder with all of them or
 * throws naming the first one missing.
 */
package jp.bralevio.android.core.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.ViewIds;
import jp.bralevio.common.view.DrawView;

public final class DrawViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DrawView idCardCheckPhotoDrawView;

  @NonNull
  public final ImageView imageIdCardCheckPhotoUndo;

  @NonNull
  public final ImageView imageIdCardCheckPhotoPhoto;

  @NonNull
  public final ImageView imageIdCardCheckPhotoCardHint;

  @NonNull
  public final TextView textIdCardCheckPhotoInfoHeader;

  @NonNull
  public final TextView textIdCardCheckPhotoInfo;

  @NonNull
  public final TextView textIdCardCheckPhotoFooter;

  /**
   * Fields are filled by position: the first, second and third image parameters go to the three
   * image fields in the order they are declared, and the three text parameters go to the header,
   * info and footer text fields.
   */
  private DrawViewBinding(@NonNull ConstraintLayout rootView, @NonNull DrawView drawView,
      @NonNull ImageView firstImage, @NonNull ImageView secondImage, @NonNull ImageView thirdImage,
      @NonNull TextView titleText, @NonNull TextView subtitleText, @NonNull TextView footerText) {
    this.rootView = rootView;
    this.idCardCheckPhotoDrawView = drawView;
    this.imageIdCardCheckPhotoUndo = firstImage;
    this.imageIdCardCheckPhotoPhoto = secondImage;
    this.imageIdCardCheckPhotoCardHint = thirdImage;
    this.textIdCardCheckPhotoInfoHeader = titleText;
    this.textIdCardCheckPhotoInfo = subtitleText;
    this.textIdCardCheckPhotoFooter = footerText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawViewBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      // The DrawView is looked up first, so a layout lacking it fails before any image or text
      // lookup. The cast comes from the local's declared type, so a view of another class under
      // this id throws ClassCastException.
      id = ViewIds.drawView;
      DrawView drawView = rootView.findViewById(id);
      if (drawView == null) {
        break missingId;
      }

      id = ViewIds.firstImage;
      ImageView firstImage = rootView.findViewById(id);
      if (firstImage == null) {
        break missingId;
      }

      id = ViewIds.secondImage;
      ImageView secondImage = rootView.findViewById(id);
      if (secondImage == null) {
        break missingId;
      }

      id = ViewIds.thirdImage;
      ImageView thirdImage = rootView.findViewById(id);
      if (thirdImage == null) {
        break missingId;
      }

      id = ViewIds.drawTitleText;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.drawSubtitleText;
      TextView subtitleText = rootView.findViewById(id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ViewIds.drawFooterText;
      TextView footerText = rootView.findViewById(id);
      if (footerText == null) {
        break missingId;
      }

      // When every lookup succeeds, control returns here and the labeled block is never left by
      // break. The error lines after it therefore run only when a view is missing.
      return new DrawViewBinding((ConstraintLayout) rootView, drawView, firstImage, secondImage,
          thirdImage, titleText, subtitleText, footerText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
