/*
 * Binds the splash layout, whose ConstraintLayout root must contain one required ImageView. bind
 * throws a NullPointerException naming that id if it is absent.
 */
package com.elvinix.partychat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.elvinix.partychat.R;

public final class SplashActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageSplash;

  private SplashActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageSplash) {
    this.rootView = rootView;
    this.imageSplash = imageSplash;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, so the root gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached so bind receives the layout root, not the parent. When
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.my_activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashActivityBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    // With a single lookup, the only id that can ever be reported missing is imageSplash.
    missingId: {
      id = R.id.imageSplash;
      ImageView imageSplash = rootView.findViewById(id);
      if (imageSplash == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the splash layout's root is not a
      // ConstraintLayout.
      return new SplashActivityBinding((ConstraintLayout) rootView, imageSplash);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
