/*
 * Binds a layout made of an included header and one text. bind finds the include, wraps it with
 * SeekBarBinding.bind and then finds the text, and the constructor keeps the nested binding rather
 * than the raw view. inflate inflates the layout and feeds its root to bind.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ViewIds;

public final class HeaderIncludeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SeekBarBinding headerInclude;

  @NonNull
  public final TextView badgeText;

  private HeaderIncludeBinding(@NonNull ConstraintLayout rootView,
      @NonNull SeekBarBinding headerInclude, @NonNull TextView badgeText) {
    this.rootView = rootView;
    this.headerInclude = headerInclude;
    this.badgeText = badgeText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderIncludeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutRes.headerInclude, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderIncludeBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = ViewIds.headerInclude;
      // Fetched as a plain View, because resolving its children is left to SeekBarBinding.bind on
      // the next line.
      View headerInclude = rootView.findViewById(id);
      if (headerInclude == null) {
        break missingId;
      }
      // Runs before the text lookup, so if the nested bind throws, its error surfaces even when
      // the text is also missing.
      SeekBarBinding binding_headerInclude = SeekBarBinding.bind(headerInclude);

      id = ViewIds.itemText;
      TextView badgeText = rootView.findViewById(id);
      if (badgeText == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new HeaderIncludeBinding((ConstraintLayout) rootView, binding_headerInclude,
          badgeText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
