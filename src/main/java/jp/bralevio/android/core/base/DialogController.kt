/*
 * Holds at most one dialog: showDialog dismisses any current one before building a new one through
 * createDialog.
 */
package jp.bralevio.android.core.base

import android.app.Dialog

abstract class DialogController {
    private var dialog: Dialog? = null

    fun showDialog() {
        dismissDialog()
        this.dialog = createDialog()
        dialog?.show()
    }

    fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }

    abstract fun createDialog(): Dialog
}
