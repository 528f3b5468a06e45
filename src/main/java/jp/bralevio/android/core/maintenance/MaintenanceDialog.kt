/*
 * Builds a plain alert saying a feature is under maintenance, with one acknowledge button whose
 * null listener just lets the dialog close when tapped.
 */
package jp.bralevio.android.core.maintenance

import android.app.Dialog
import android.content.Context
import androidx.appcompat.app.AlertDialog
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.base.DialogController

class MaintenanceDialog(private val context: Context) : DialogController() {

  override fun createDialog(): Dialog {
    return AlertDialog.Builder(context)
        .setTitle(StringRes.core_error_feature_maintenance_title)
        .setMessage(StringRes.core_error_feature_maintenance_message)
        .setPositiveButton(StringRes.common_gotit, null)
        .create()
  }
}
