/*
 * Forwards analytics to Firebase: events go to Firebase Analytics as string bundles, errors go to
 * Crashlytics, and user identity goes to both.
 */
package jp.bralevio.android.core.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import jp.bralevio.android.core.model.realm.User

class FirebaseSink(context: Context) : AnalyticsSink {
    /**
     * Uses the application context, so the sink does not hold on to the context it was built with.
     */
    private val analytics = FirebaseAnalytics.getInstance(context.applicationContext)
    private val crashlytics = FirebaseCrashlytics.getInstance()
    override fun logEvent(name: String, values: Map<String, String>) {
        analytics.logEvent(name, Bundle().apply {
            for ((key, value) in values) {
                putString(key, value)
            }
        })
    }

    override fun identifyUser(user: User) {
        val id = user.id.toString()
        crashlytics.setUserId(id)
        analytics.setUserId(id)
        // Gender 0 maps to "male", 1 to "female", and any other value to "none".
        analytics.setUserProperty(
            "sex", when (user.gender) {
                0 -> "male"
                1 -> "female"
                else -> "none"
            }
        )
        // Sent as the toString of lastLoggedinAt, with no formatting.
        analytics.setUserProperty(
            "last_opened", user.lastLoggedinAt.toString()
        )
    }

    override fun logError(throwable: Throwable) {
        crashlytics.recordException(throwable)
    }
}
