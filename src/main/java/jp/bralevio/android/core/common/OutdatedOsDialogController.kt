/*
 * Decides whether to prompt for an app update and keeps at most one update dialog open.
 * checkOsVersionAndPrompt closes any earlier dialog, then compares the parsed app name version
 * with the stored minimum and the version code with the stored latest. It shows either a required
 * or an optional update dialog. The dialog field is cleared on dismissal so a later check can open
 * a new one.
 */
package jp.bralevio.android.core.common

import android.content.Context
import android.os.Build
import androidx.appcompat.app.AlertDialog
import app.navigation.AppVersion
import app.navigation.DeviceInfo
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.R

class OutdatedOsDialogController(
    private val corePreferences: CorePreferences,
    private val device: DeviceInfo,
) {
    /**
     * Non-null while a dialog is open; showUpdateDialog does nothing in that case.
     */
    private var dialog: AlertDialog? = null

    /**
     * isOsUpdate true makes the dialog cancelable and adds a later button; false leaves only the
     * update button and blocks back dismissal.
     */
    private fun showUpdateDialog(context: Context, navigator: AppNavigator, isOsUpdate: Boolean) {
        if (dialog == null) {
            try {
                val appName = context.getString(context.applicationInfo.labelRes)
                val builder = AlertDialog.Builder(context)
                    .setCancelable(isOsUpdate)
                    .setTitle(R.string.core_update_dialog_title)
                    .setMessage(context.getString(R.string.core_update_dialog_message, appName))
                    .setOnDismissListener { dialog = null }
                    .setPositiveButton(R.string.core_update_dialog_button_update) { _, _ -> navigator.goAppInStore() }
                if (isOsUpdate) {
                    builder.setNegativeButton(R.string.core_update_dialog_button_later, null)
                }
                dialog = builder.create()
                dialog?.show()
            } catch (ignore: Exception) {
            }
        }
    }

    fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }

    fun checkOsVersionAndPrompt(context: Context, navigator: AppNavigator) {
        dismissDialog()
        // On devices whose SDK level is below the stored minimum, no dialog is shown at all.
        if (Build.VERSION.SDK_INT < corePreferences.minimumAndroidVersionSupported) {
            return
        }
        // If either version string fails to parse, the check stops without a prompt.
        val currentVersion = AppVersion.parse(device.appName) ?: return
        val minimumVersion = AppVersion.parse(corePreferences.minimumAppVersionRequired)
            ?: return
        val isAppUpdateNeeded = currentVersion < minimumVersion
        val isNewerVersionAvailable = device.appVersionCode < corePreferences.latestAppVersion
        // A required update takes priority over the optional prompt, so only one dialog is shown.
        if (isAppUpdateNeeded) {
            showUpdateDialog(context, navigator, false)
        } else if (isNewerVersionAvailable) {
            showUpdateDialog(context, navigator, true)
        }
    }
}
