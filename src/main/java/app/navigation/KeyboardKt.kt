/*
 * Hides the soft keyboard using the focused view; does nothing if no view has focus.
 */
package app.navigation

import android.app.Activity
import jp.bralevio.common.view.hideKeyboard

fun Activity.hideKeyboard() {
    this.currentFocus?.also {
        it.hideKeyboard()
    }
}
