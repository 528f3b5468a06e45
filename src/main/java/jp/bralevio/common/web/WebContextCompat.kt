/*
 * wrap delegates to fixConfiguration, which switches on SDK_INT: on API 21 and 22 a context built
 * from a default-constructed Configuration is returned, otherwise the original context.
 */
package jp.bralevio.common.web

import android.content.Context
import android.content.res.Configuration
import android.os.Build

/**
 * API 21 と 22 では新しい Configuration から作った Context を返す
 */
fun wrap(context: Context): Context {
    return context.fixConfiguration()
}

private fun Context.fixConfiguration(): Context =
    when (Build.VERSION.SDK_INT) {
        Build.VERSION_CODES.LOLLIPOP,
        Build.VERSION_CODES.LOLLIPOP_MR1 -> createConfigurationContext(Configuration())
        else -> this
    }
