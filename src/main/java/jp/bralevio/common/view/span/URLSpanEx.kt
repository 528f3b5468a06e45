/*
 * Link span whose click runs the supplied callback in place of URLSpan's own URL opening, with
 * underlining set by a flag over the default link styling.
 */
package jp.bralevio.common.view.span

import android.text.TextPaint
import android.text.style.URLSpan
import android.view.View

class URLSpanEx(
    url: String,
    private val underline: Boolean,
    private val onClick: () -> Unit,
) : URLSpan(url) {
    override fun onClick(widget: View) {
        onClick.invoke()
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = underline
    }
}
