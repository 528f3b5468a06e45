/*
 * Binds the layout_slider_panel layout, whose LinearLayout root holds a MultiSlider, three
 * TextViews, a MaterialButton, two RelativeLayouts and a FrameLayout. inflate builds the tree
 * detached, adds it to parent only when asked, and calls bind. bind looks up the eight views by id
 * in a fixed order before constructing the binding. The constructor assigns the looked-up views by
 * position, so several field names differ from the ids their views came from.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import io.apptik.widget.MultiSlider;

import jp.bralevio.android.core.R;

public final class SliderPanelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A MultiSlider from io.apptik.widget; the binding only finds it and sets no range or thumbs.
   */
  @NonNull
  public final MultiSlider slider;

  @NonNull
  public final TextView valueLabel;

  @NonNull
  public final MaterialButton buttonSearch;

  @NonNull
  public final RelativeLayout containerPlace;

  @NonNull
  public final RelativeLayout containerGender;

  @NonNull
  public final FrameLayout layoutGenderSelection;

  /**
   * Typed as TextView and holds the view found under min_value_text, whatever the field name
   * suggests.
   */
  @NonNull
  public final TextView placeSpinner;

  @NonNull
  public final TextView maxValueText;

  /**
   * Mapping is by position: actionButton becomes buttonSearch, leftPanel containerPlace,
   * rightPanel containerGender, container layoutGenderSelection and minValueText placeSpinner.
   */
  private SliderPanelBinding(@NonNull LinearLayout rootView, @NonNull MultiSlider slider,
      @NonNull TextView valueLabel, @NonNull MaterialButton actionButton,
      @NonNull RelativeLayout leftPanel, @NonNull RelativeLayout rightPanel,
      @NonNull FrameLayout container, @NonNull TextView minValueText,
      @NonNull TextView maxValueText) {
    this.rootView = rootView;
    this.slider = slider;
    this.valueLabel = valueLabel;
    this.buttonSearch = actionButton;
    this.containerPlace = leftPanel;
    this.containerGender = rightPanel;
    this.layoutGenderSelection = container;
    this.placeSpinner = minValueText;
    this.maxValueText = maxValueText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SliderPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the LinearLayout root for bind instead of parent.
    View root = inflater.inflate(R.layout.layout_slider_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SliderPanelBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Setting id before each lookup lets the exit below name whichever of the eight views was
    // absent; with several absent, the earliest in this order wins.
    missingId: {
      id = R.id.slider;
      MultiSlider slider = rootView.findViewById(id);
      if (slider == null) {
        break missingId;
      }

      id = R.id.value_label;
      TextView valueLabel = rootView.findViewById(id);
      if (valueLabel == null) {
        break missingId;
      }

      id = R.id.action_button;
      MaterialButton actionButton = rootView.findViewById(id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.left_panel;
      RelativeLayout leftPanel = rootView.findViewById(id);
      if (leftPanel == null) {
        break missingId;
      }

      id = R.id.right_panel;
      RelativeLayout rightPanel = rootView.findViewById(id);
      if (rightPanel == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = R.id.min_value_text;
      TextView minValueText = rootView.findViewById(id);
      if (minValueText == null) {
        break missingId;
      }

      id = R.id.max_value_text;
      TextView maxValueText = rootView.findViewById(id);
      if (maxValueText == null) {
        break missingId;
      }

      // The root must be a LinearLayout here, unlike the ConstraintLayout roots of the panel
      // bindings, or the cast throws ClassCastException.
      return new SliderPanelBinding((LinearLayout) rootView, slider, valueLabel, actionButton,
          leftPanel, rightPanel, container, minValueText, maxValueText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
