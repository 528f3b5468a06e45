/*
 * Builds a dialog whose content area and main button both call the navigator's openYay, with a
 * contact button that opens the inquiry screen for the ID card check category. createDialog
 * supplies the Dialog to the DialogController base. The constructor flags fix whether the dialog
 * can be cancelled and whether the contact button appears.
 */
package jp.bralevio.android.core.common

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import jp.bralevio.android.core.R
import jp.bralevio.android.core.base.DialogController
import jp.bralevio.android.core.binding.TextImageBinding
import jp.bralevio.android.core.model.InquiryCategory
import jp.bralevio.android.core.report.ReportInquiryActivity
import jp.bralevio.common.view.isPackageInstalled
import jp.bralevio.common.view.onClickDebounced
import jp.bralevio.common.view.setClickAction

/**
 * This dialog points the user to the jp.bralevio.yay app, with an optional contact link.
 */
class AgeRestrictDialog(
    private val context: Context,
    private val navigator: AppNavigator,
    private val isCancelable: Boolean,
    private val isContactUsVisible: Boolean,
) : DialogController() {

    private fun goContactUs() {
        ReportInquiryActivity.start(context, InquiryCategory.ID_CARD_CHECK)
    }

    override fun createDialog(): Dialog {
        val binding = TextImageBinding.inflate(LayoutInflater.from(context))
        // One shared action, so tapping the content area or the main button behaves the same.
        val onClick = {
            navigator.openYay()
        }
        binding.layoutContent.setClickAction(onClick)
        binding.buttonShowDetails.apply {
            // Only the label depends on the install check; both labels run the same onClick.
            val appInstalled = context.isPackageInstalled("jp.bralevio.yay")
            setText(
                if (appInstalled) R.string.core_age_restrict_dialog_button_open_app
                else R.string.core_age_restrict_dialog_button_open_store
            )
            setClickAction(onClick)
        }
        binding.buttonContactUs.apply {
            isVisible = isContactUsVisible
            // Uses the debounced click helper, unlike the two setClickAction handlers above.
            onClickDebounced {
                goContactUs()
            }
        }

        // With isCancelable false, back presses and outside touches do not close the dialog.
        return AlertDialog.Builder(context)
            .setCancelable(isCancelable)
            .setView(binding.root)
            .create()
    }
}
