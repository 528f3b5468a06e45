/*
 * Binds the ID-card camera layout's views to typed fields: the camera preview, the hint image, the
 * hint text and the shutter image. Both inflate overloads end in bind, which looks up the four
 * views by id in that order. It builds the binding only when all four are found. The first view
 * not found ends the lookup and is reported by resource name in a NullPointerException.
 */
package app.verify.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import app.verify.ui.R;

/**
 * The ID-card camera screen: the camera preview, the card hint image and text, and the shutter.
 */
public final class IdCardCheckCameraBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PreviewView preview;

  @NonNull
  public final ImageView imageHint;

  @NonNull
  public final TextView textHint;

  @NonNull
  public final ImageView imageCamera;

  private IdCardCheckCameraBinding(@NonNull ConstraintLayout rootView,
      @NonNull PreviewView preview, @NonNull ImageView imageHint, @NonNull TextView textHint,
      @NonNull ImageView imageCamera) {
    this.rootView = rootView;
    this.preview = preview;
    this.imageHint = imageHint;
    this.textHint = textHint;
    this.imageCamera = imageCamera;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IdCardCheckCameraBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so no parent's layout params are applied to the
    // root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IdCardCheckCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and adding the root afterwards means bind receives the inflated root rather
    // than the parent. A null parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.id_card_check_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IdCardCheckCameraBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.preview;
      PreviewView preview = rootView.findViewById(id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.imageHint;
      ImageView imageHint = rootView.findViewById(id);
      if (imageHint == null) {
        break missingId;
      }

      id = R.id.textHint;
      TextView textHint = rootView.findViewById(id);
      if (textHint == null) {
        break missingId;
      }

      id = R.id.imageCamera;
      ImageView imageCamera = rootView.findViewById(id);
      if (imageCamera == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so this layout's top view must be one.
      return new IdCardCheckCameraBinding((ConstraintLayout) rootView, preview, imageHint,
          textHint, imageCamera);
    }
    // getResourceName turns the failing id into its name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
