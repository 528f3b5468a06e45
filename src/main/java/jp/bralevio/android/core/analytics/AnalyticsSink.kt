/*
 * Contract for an analytics destination: named events with string params, user identity and error
 * reports.
 */
package jp.bralevio.android.core.analytics

import jp.bralevio.android.core.model.realm.User

interface AnalyticsSink {
    fun logEvent(name: String, values: Map<String, String>)
    fun identifyUser(user: User)
    fun logError(throwable: Throwable)
}
