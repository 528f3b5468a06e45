/*
 * Binds a ConstraintLayout root holding a label TextView and a ScalableImageTextView. Only bind is
 * provided, so the root must come from a layout inflated elsewhere. bind finds both children by ID
 * and returns an instance when both exist. If either is missing, it throws NullPointerException
 * naming that child's ID.
 */
package jp.bralevio.android.core.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.ViewIds;
import jp.bralevio.common.view.ScalableImageTextView;

public final class ScalableTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView textIdCardCheckCardTypeTitle;

  @NonNull
  public final ScalableImageTextView textIdCardCheckCardTypeValue;

  private ScalableTextBinding(@NonNull ConstraintLayout rootView, @NonNull TextView labelText,
      @NonNull ScalableImageTextView scalableImageText) {
    this.rootView = rootView;
    // The title field receives the view under label_text, and the value field the one under
    // scalable_image_text.
    this.textIdCardCheckCardTypeTitle = labelText;
    this.textIdCardCheckCardTypeValue = scalableImageText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScalableTextBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      // label_text is checked first. If both children are missing, only label_text is reported.
      id = ViewIds.label_text;
      TextView labelText = (TextView) rootView.findViewById(id);
      if (labelText == null) {
        break missingId;
      }

      id = ViewIds.scalable_image_text;
      // The cast throws ClassCastException if the view under this ID is not a
      // ScalableImageTextView.
      ScalableImageTextView scalableImageText = (ScalableImageTextView) rootView.findViewById(id);
      if (scalableImageText == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after both lookups succeed.
      return new ScalableTextBinding((ConstraintLayout) rootView, labelText, scalableImageText);
    }
    // id holds the ID whose lookup returned null, expanded to "package:type/entry" for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
