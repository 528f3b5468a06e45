/*
 * Wraps a layout that is a single TextView. inflate creates the layout, and bind casts the root
 * and uses it both as the root and as the textView field.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import java.util.Objects;

import jp.bralevio.android.core.LayoutRes;

public final class TextOnlyBinding implements ViewBinding {
  @NonNull
  private final TextView rootText;

  @NonNull
  public final TextView textView;

  private TextOnlyBinding(@NonNull TextView rootText, @NonNull TextView textView) {
    this.rootText = rootText;
    this.textView = textView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootText;
  }

  @NonNull
  public static TextOnlyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutRes.textOnly, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextOnlyBinding bind(@NonNull View rootView) {
    // A null rootView throws a NullPointerException with the message rootView.
    Objects.requireNonNull(rootView, "rootView");

    TextView castView = (TextView) rootView;

    // The same TextView is passed twice, so getRoot() and textView return one object, and no child
    // lookup is done.
    return new TextOnlyBinding(castView, castView);
  }
}
