/*
 * Binds the second detail layout, including a nested binding for the included header. inflate
 * creates the views and calls bind. bind finds the icon, wraps the header view by calling
 * SeekBarBinding.bind on it, then finds the two dividers, and only then constructs the holder. A
 * missing view stops the sequence and is reported by its resource name.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ViewIds;

public final class DetailBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imagePlay;

  @NonNull
  public final SeekBarBinding headerInclude;

  @NonNull
  public final View topDivider;

  @NonNull
  public final View bottomDivider;

  private DetailBinding2(@NonNull ConstraintLayout rootView, @NonNull ImageView iconImage,
      @NonNull SeekBarBinding headerInclude, @NonNull View topDivider,
      @NonNull View bottomDivider) {
    this.rootView = rootView;
    this.imagePlay = iconImage;
    this.headerInclude = headerInclude;
    this.topDivider = topDivider;
    this.bottomDivider = bottomDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutRes.detail2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailBinding2 bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = ViewIds.detailIconImage;
      ImageView iconImage = rootView.findViewById(id);
      if (iconImage == null) {
        break missingId;
      }

      id = ViewIds.headerInclude;
      // The header is fetched as a plain View because its own binding class, not this one,
      // resolves its children.
      View headerInclude = rootView.findViewById(id);
      if (headerInclude == null) {
        break missingId;
      }
      // This nested bind runs before the divider lookups. If it throws, the dividers are never
      // checked and its exception is the one the caller sees.
      SeekBarBinding binding_headerInclude = SeekBarBinding.bind(headerInclude);

      id = ViewIds.topDivider;
      View topDivider = rootView.findViewById(id);
      if (topDivider == null) {
        break missingId;
      }

      id = ViewIds.bottomDivider;
      View bottomDivider = rootView.findViewById(id);
      if (bottomDivider == null) {
        break missingId;
      }

      // The holder stores the nested binding object, not the header View found above.
      return new DetailBinding2((ConstraintLayout) rootView, iconImage, binding_headerInclude,
          topDivider, bottomDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
