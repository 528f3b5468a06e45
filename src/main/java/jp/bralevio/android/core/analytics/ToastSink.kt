/*
 * Shows each event as a short toast, using the same text format as the log sink; user identity and
 * errors are ignored.
 */
package jp.bralevio.android.core.analytics

import android.content.Context
import android.widget.Toast
import jp.bralevio.android.core.model.realm.User

class ToastSink(private val context: Context) : AnalyticsSink {
    override fun logEvent(name: String, values: Map<String, String>) {
        val data = if (values.isNotEmpty()) {
            values.entries.joinToString(prefix = ", params: ") { "${it.key}: ${it.value}" }
        } else {
            ""
        }
        // A toast needs a thread with a Looper, usually the main one, and this method does no
        // thread switching, so callers must be on such a thread.
        Toast.makeText(
            context,
            "event: $name$data",
            Toast.LENGTH_SHORT
        ).show()
    }

    override fun identifyUser(user: User) {
    }

    override fun logError(throwable: Throwable) {
    }
}
