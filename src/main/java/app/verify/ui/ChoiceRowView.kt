/*
 * Pairs a title label with a clickable value label. setValue shows a value string and colors it by
 * selection state.
 */
package app.verify.ui

import android.widget.TextView
import androidx.annotation.StringRes
import jp.bralevio.common.view.getViewColor
import jp.bralevio.common.view.setClickAction

class ChoiceRowView(textTitle: TextView,
                    private val textValue: TextView,
                    titleRes: Int,
                    private val unselectedColor: Int,
                    private val selectedColor: Int,
                    onClick: () -> Unit) {

    init {

        textTitle.setText(titleRes)
        textValue.setClickAction(onClick)
    }

    fun setValue(@StringRes valueRes: Int, selected: Boolean) {

        textValue.setText(valueRes)
        // Whichever stored color applies is passed through getViewColor before being set.
        textValue.setTextColor(
                textValue.getViewColor(if (selected) selectedColor else unselectedColor))
    }
}
