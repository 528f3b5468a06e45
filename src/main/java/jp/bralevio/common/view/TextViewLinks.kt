/*
 * Turns web URLs into links, and also hashtags when a scheme is given. Each resulting URLSpan is
 * then swapped for a URLSpanEx that passes its URL to onUrlClick, with an optional colour span.
 */
package jp.bralevio.common.view

import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import android.widget.TextView

import androidx.annotation.ColorRes

import tokenizer.TokenPatterns

import jp.bralevio.common.view.span.URLSpanEx

inline fun TextView.linkifyWithClicks(
    underline: Boolean,
    scheme: String? = null,
    @ColorRes linkColor: Int = 0,
    crossinline onUrlClick: (String) -> Unit
) {
    Linkify.addLinks(this, Linkify.WEB_URLS)

    scheme?.let {
        if (TokenPatterns.HASHTAG.matcher(text).find())
            // Each hashtag link's URL is the scheme plus "://" followed by the matched text.
            Linkify.addLinks(this, TokenPatterns.HASHTAG, "$scheme://")
    }

    SpannableString(text).run {
        getSpans(0, length, URLSpan::class.java).forEach { span ->
            val spanStart = getSpanStart(span)
            val spanEnd = getSpanEnd(span)
            setSpan(URLSpanEx(span.url, underline) { onUrlClick(span.url) }, spanStart, spanEnd, 0)
            // Removing the original span leaves only the URLSpanEx to handle the click.
            removeSpan(span)
            // A linkColor of 0 keeps the text view's own link colour.
            if (linkColor != 0)
                setSpan(ForegroundColorSpan(getViewColor(linkColor)), spanStart, spanEnd, 0)
        }
        text = this
    }
}
