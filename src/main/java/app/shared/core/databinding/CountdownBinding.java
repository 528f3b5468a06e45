/*
 * Binds the countdown layout's views to typed fields, so callers use them without doing their own
 * lookups. inflate creates the layout and hands its root to bind. bind finds the icon, progress
 * circle, title and banner by id and builds the binding only when all four are found. Otherwise it
 * throws, naming the first id it could not find.
 */
package app.shared.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import app.R;
import jp.bralevio.common.view.ProgressCircleView;

/**
 * A cooldown item: its icon with the countdown circle over it, a title and a banner.
 */
public final class CountdownBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ProgressCircleView progressCircle;

  @NonNull
  public final TextView title;

  @NonNull
  public final View banner;

  private CountdownBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView icon,
      @NonNull ProgressCircleView progressCircle, @NonNull TextView title, @NonNull View banner) {
    this.rootView = rootView;
    this.icon = icon;
    this.progressCircle = progressCircle;
    this.title = title;
    this.banner = banner;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CountdownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and added to the parent afterwards, so bind always gets
    // the new root and never the parent. When attachToParent is true, the parent must not be null.
    View root = inflater.inflate(R.layout.countdown, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CountdownBinding bind(@NonNull View rootView) {
    int id;
    // When a view is not found, the code breaks out of this labelled block with id still set to
    // that view's id, and the code after the block reports it.
    missingId: {
      id = R.id.icon;
      ImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.progressCircle;
      ProgressCircleView progressCircle = rootView.findViewById(id);
      if (progressCircle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.banner;
      View banner = rootView.findViewById(id);
      if (banner == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other type fails this cast.
      return new CountdownBinding((ConstraintLayout) rootView, icon, progressCircle, title,
          banner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
