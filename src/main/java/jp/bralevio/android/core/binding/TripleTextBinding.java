/*
 * Wraps an already inflated layout with three required TextViews. With no inflate, the caller
 * passes a root to bind, which resolves the title, subtitle and footer in that order.
 */
package jp.bralevio.android.core.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.ViewIds;

public final class TripleTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView textStepSubtitle;

  @NonNull
  public final TextView footerText;

  private TripleTextBinding(@NonNull ConstraintLayout rootView, @NonNull TextView titleText,
      @NonNull TextView subtitleText, @NonNull TextView footerText) {
    this.rootView = rootView;
    this.titleText = titleText;
    // The subtitle parameter is stored as textStepSubtitle, while the other two keep their
    // parameter names.
    this.textStepSubtitle = subtitleText;
    this.footerText = footerText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TripleTextBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    // If only the footer is missing, the two earlier lookups succeed and id is
    // ViewIds.tripleFooterText when the block is left.
    missingId: {
      id = ViewIds.tripleTitleText;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.tripleSubtitleText;
      TextView subtitleText = rootView.findViewById(id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ViewIds.tripleFooterText;
      TextView footerText = rootView.findViewById(id);
      if (footerText == null) {
        break missingId;
      }

      // Throws ClassCastException here if the root is not a ConstraintLayout, after all three
      // lookups have passed.
      return new TripleTextBinding((ConstraintLayout) rootView, titleText, subtitleText,
          footerText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
