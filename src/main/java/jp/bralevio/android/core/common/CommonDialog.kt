/*
 * Fills a dialog with the shared layout, hides its progress view, hands itself to the style for
 * setup, and puts an optional view in the overlay.
 */
package jp.bralevio.android.core.common

import android.app.Dialog
import android.view.View
import jp.bralevio.android.core.R
import jp.bralevio.android.core.animation.GenderSelectionStyle
import jp.bralevio.android.core.binding.ButtonProgressBinding

class CommonDialog(
    val dialog: Dialog,
    commonViewConfig: GenderSelectionStyle,
    view: View?,
) {
    val binding: ButtonProgressBinding

    init {
        dialog.setContentView(R.layout.dialog_common)
        binding = ButtonProgressBinding.bind(dialog.findViewById(R.id.layoutBg))

        binding.progress.visibility = View.GONE
        // binding is assigned first, so the style can reach the views.
        commonViewConfig.bindDialog(this)
        binding.overlay.run {
            if (view != null) addView(view)
            visibility = if (view != null) View.VISIBLE else View.GONE
        }
    }
}
