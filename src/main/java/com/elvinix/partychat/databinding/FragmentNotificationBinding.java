/*
 * Binds the notification fragment layout. Inflate builds the tree, and bind finds four required
 * child views (two TextViews, a FrameLayout and a MaterialButton). They are stored as final fields
 * beside the ConstraintLayout root. A missing id makes bind throw a NullPointerException naming
 * it.
 */
package com.elvinix.partychat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.elvinix.partychat.R;

public final class FragmentNotificationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView buttonActivity;

  @NonNull
  public final TextView buttonFootprint;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final MaterialButton viewTabBg;

  private FragmentNotificationBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView buttonActivity, @NonNull TextView buttonFootprint,
      @NonNull FrameLayout container, @NonNull MaterialButton viewTabBg) {
    this.rootView = rootView;
    this.buttonActivity = buttonActivity;
    this.buttonFootprint = buttonFootprint;
    this.container = container;
    this.viewTabBg = viewTabBg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * There is no one-argument overload here. A null parent is allowed only with attachToParent
   * false, since true calls parent.addView.
   */
  @NonNull
  public static FragmentNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false at this step, so the returned view is the layout root that bind
    // needs; a non-null parent still supplies the root's layout params.
    View root = inflater.inflate(R.layout.my_fragment_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNotificationBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    // Checked in the order buttonActivity, buttonFootprint, container, viewTabBg; the first one
    // not found ends the block and is the one named.
    missingId: {
      id = R.id.buttonActivity;
      TextView buttonActivity = rootView.findViewById(id);
      if (buttonActivity == null) {
        break missingId;
      }

      id = R.id.buttonFootprint;
      TextView buttonFootprint = rootView.findViewById(id);
      if (buttonFootprint == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = R.id.viewTabBg;
      MaterialButton viewTabBg = rootView.findViewById(id);
      if (viewTabBg == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ConstraintLayout, even though all
      // four children were found.
      return new FragmentNotificationBinding((ConstraintLayout) rootView, buttonActivity,
          buttonFootprint, container, viewTabBg);
    }
    // The id variable still holds the lookup that failed, so the message names exactly that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
