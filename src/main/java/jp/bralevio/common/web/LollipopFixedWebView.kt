/*
 * WebView whose context passes through wrap before the superclass receives it.
 */
package jp.bralevio.common.web

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class LollipopFixedWebView(context: Context, attrs: AttributeSet) : WebView(wrap(context), attrs)
