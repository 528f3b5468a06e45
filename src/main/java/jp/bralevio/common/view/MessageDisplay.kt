/*
 * Shows an optional message and an optional progress value, each defaulting to null.
 */
package jp.bralevio.common.view

interface MessageDisplay {
    fun show(message: String? = null, progress: Float? = null)
}
