/*
 * Binds the country_code_picker layout, whose LinearLayout root holds a CountryCodePicker from the
 * com.hbb20 library, an EditText and two text views. Both inflate overloads lead to bind. bind
 * looks up the four children by ID and builds the instance only if all of them exist. Otherwise it
 * throws NullPointerException naming the first missing ID.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.hbb20.CountryCodePicker;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ViewIds;

public final class CountryCodePickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CountryCodePicker countryCodePicker;

  @NonNull
  public final EditText phoneInput;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final TextView errorText;

  private CountryCodePickerBinding(@NonNull LinearLayout rootView,
      @NonNull CountryCodePicker countryCodePicker, @NonNull EditText phoneInput,
      @NonNull TextView hintText, @NonNull TextView errorText) {
    this.rootView = rootView;
    this.countryCodePicker = countryCodePicker;
    // phoneInput receives the view found under ViewIds.phone_number_input, not a view with an ID
    // named phone_input.
    this.phoneInput = phoneInput;
    this.hintText = hintText;
    this.errorText = errorText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CountryCodePickerBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is returned unattached, with no parent to supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CountryCodePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, supplies layout params only. It is attached on the next step, and
    // attachToParent set to true needs a non-null parent.
    View root = inflater.inflate(LayoutRes.country_code_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CountryCodePickerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      id = ViewIds.country_code_picker;
      // The cast throws ClassCastException if the view under this ID is not a CountryCodePicker.
      CountryCodePicker countryCodePicker = (CountryCodePicker) rootView.findViewById(id);
      if (countryCodePicker == null) {
        break missingId;
      }

      id = ViewIds.phone_number_input;
      EditText phoneInput = (EditText) rootView.findViewById(id);
      if (phoneInput == null) {
        break missingId;
      }

      id = ViewIds.hint_text;
      TextView hintText = (TextView) rootView.findViewById(id);
      if (hintText == null) {
        break missingId;
      }

      id = ViewIds.error_text;
      TextView errorText = (TextView) rootView.findViewById(id);
      if (errorText == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after all four children have been found.
      return new CountryCodePickerBinding((LinearLayout) rootView, countryCodePicker, phoneInput,
          hintText, errorText);
    }
    // id holds the ID of the lookup that returned null. For example, if error_text is absent, the
    // message ends with error_text's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
