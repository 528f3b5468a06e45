/*
 * Debug sink that writes each event to logcat and ignores users and errors.
 */
package jp.bralevio.android.core.analytics

import android.util.Log
import jp.bralevio.android.core.model.realm.User

class LogAnalyticsSink : AnalyticsSink {
    override fun logEvent(name: String, values: Map<String, String>) {
        // Example: {a=1, b=2} gives ", params: a: 1, b: 2". An empty map adds nothing, leaving
        // "event: name".
        val data = if (values.isNotEmpty()) {
            values.entries.joinToString(prefix = ", params: ") { "${it.key}: ${it.value}" }
        } else {
            ""
        }
        Log.d("LogAnalyticsSink", "event: $name$data")
    }

    override fun identifyUser(user: User) {
    }

    override fun logError(throwable: Throwable) {
    }

    companion object
}
