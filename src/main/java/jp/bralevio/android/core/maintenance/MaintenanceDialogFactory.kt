/*
 * Creates and immediately shows a dialog announcing server maintenance, so callers of createDialog
 * get a dialog already on screen. The first button passes the news URL stored in CorePreferences
 * to navigator.openWeb. The second button's label is taken from the injected GenderSelectionStyle,
 * which is also handed to the dialog.
 */
package jp.bralevio.android.core.maintenance

import android.app.Dialog
import android.content.Context
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.animation.GenderSelectionStyle
import jp.bralevio.android.core.base.DialogController
import jp.bralevio.android.core.common.ActionDialog
import jp.bralevio.android.core.common.AppNavigator

class MaintenanceDialogFactory(
  private val context: Context,
  private val navigator: AppNavigator,
  private val commonViewConfig: GenderSelectionStyle,
  private val corePreferences: CorePreferences
) : DialogController() {

  override fun createDialog(): Dialog {
    // A null newsUrl is passed on as an empty string.
    return ActionDialog(
        context, onActionButton1Click = {
      navigator.openWeb(corePreferences.newsUrl.orEmpty())
      false
    }, commonViewConfig = commonViewConfig,
        titleRes = StringRes.core_server_maintenance_title,
        button1TextRes = StringRes.core_server_maintenance_button,
        messageRes = StringRes.core_server_maintenance_message,
        button2TextRes = commonViewConfig.labelRes
    ).apply {
      // Back presses and taps outside the dialog do not dismiss it.
      setCancelable(false)
      show()
    }
  }
}
