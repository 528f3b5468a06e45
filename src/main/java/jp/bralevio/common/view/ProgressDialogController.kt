/*
 * Shows one non-cancelable progress dialog at a time and chooses between a spinner and a
 * horizontal bar. A null progress means the spinner is wanted, and any non-null fraction means the
 * bar. show reuses the current dialog while that choice stays the same. When the choice changes,
 * show dismisses the dialog and builds a new one through createDialog and buildContent, then
 * pushes the message and progress into it. dialogState is the only shared state, and dismiss
 * clears it so the next show starts fresh.
 */
package jp.bralevio.common.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.view.setPadding

class ProgressDialogController(
    private val context: Context,
    @StringRes private val defaultMessageId: Int
) : MessageDisplay {
    /**
     * Keeps the dialog together with the views it updates, and records which mode it was built in
     * so show can decide whether to reuse it.
     */
    private class ProgressHolder(
        val isIndeterminate: Boolean,
        val dialog: Dialog,
        private val textMessage: TextView,
        private val progressBar: ProgressBar
    ) {
        fun update(message: String, progress: Float?) {
            textMessage.text = message
            if (progress == null) {
                return
            }
            // progress is a fraction scaled by the bar's max: with max 100, 0.456f gives 45.
            // Values below 0 or above 1 are clamped to 0 or 100.
            progressBar.progress = (progressBar.max * progress).toInt()
                .coerceIn(0, progressBar.max)
        }
    }

    private var dialogState: ProgressHolder? = null

    private fun buildContent(orientation: Int, gravity: Int, views: List<View>) =
        LinearLayout(context).apply content@{
            // The transparent drawable is drawn only between children, so it acts as a 16 dp gap
            // without drawing anything visible.
            showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            val dividerSize = 16f
            val divider = GradientDrawable().apply {
                setColor(createColorStateList(Color.TRANSPARENT))
                setSize(
                    this@content.viewDpToPx(dividerSize),
                    this@content.viewDpToPx(dividerSize)
                )
            }
            dividerDrawable = divider
            this.orientation = orientation
            this.gravity = gravity
            setPadding(viewDpToPx(16f))
            views.forEach {
                addView(it)
            }
        }

    private fun createDialog(isIndeterminate: Boolean): ProgressHolder {
        // The determinate bar's max of 100 is the scale that update multiplies the fraction
        // against.
        val progressBar = if (isIndeterminate) {
            ProgressBar(context)
        } else {
            ProgressBar(
                context,
                null,
                android.R.attr.progressBarStyleHorizontal
            ).apply {
                max = 100
            }
        }
        val textView = TextView(context)
        // The spinner sits to the left of the text, centred vertically, while the bar sits below
        // the text.
        val content = if (isIndeterminate) {
            buildContent(LinearLayout.HORIZONTAL, Gravity.CENTER_VERTICAL, listOf(progressBar, textView))
        } else {
            buildContent(LinearLayout.VERTICAL, Gravity.NO_GRAVITY, listOf(textView, progressBar))
        }
        val dialog = AlertDialog.Builder(context)
            .setCancelable(false)
            .setView(content)
            .create()
        return ProgressHolder(
            isIndeterminate,
            dialog,
            textView,
            progressBar
        )
    }

    override fun show(message: String?, progress: Float?) {
        val isIndeterminate = progress == null
        val currentState = dialogState
        // A mode switch forces a rebuild: show("a", 0.2f) followed by show("b", null) replaces the
        // bar dialog with a spinner dialog.
        if (currentState == null || currentState.isIndeterminate != isIndeterminate) {
            dismiss()
            dialogState = createDialog(isIndeterminate).also {
                it.dialog.show()
            }
        }
        // This runs on every call, so a reused dialog still gets the new text. A null message
        // falls back to defaultMessageId.
        dialogState?.update(message ?: context.getString(defaultMessageId), progress)
    }

    fun dismiss() {
        dialogState?.dialog?.dismiss()
        // Clearing the state makes the next show build a new dialog. The call does nothing harmful
        // when no dialog exists.
        dialogState = null
    }
}
