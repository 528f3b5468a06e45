/*
 * Sends each analytics call to every registered sink: events, bare event names and errors all go
 * to each sink in the set. It is registered as activity lifecycle callbacks but acts only in
 * onActivityCreated. There, when the launch activity is created, the current user, if there is
 * one, is identified to all sinks.
 */
package jp.bralevio.android.core.analytics

import android.app.Activity
import android.app.Application
import android.os.Bundle
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.AppNavigator

class AnalyticsTracker(
    private val userInteractor: UserInteractor,
    private val intents: AppNavigator.IntentFactory,
    sinks: List<AnalyticsSink>
) : Application.ActivityLifecycleCallbacks {
    /**
     * Copied into a HashSet, so a sink added twice is kept once and call order across sinks is not
     * defined. Sinks must not be added or removed from inside a sink callback, because the set is
     * being iterated then.
     */
    private val sinks = HashSet(sinks)

    // True when the default intent resolves to this activity's class.
    private fun Activity.isLaunchActivity(): Boolean {
        // Compares class names, so only the class the main intent targets matches; a null
        // component never matches.
        return intents.getMainIntent(
            this
        ).component?.className == javaClass.name
    }

    fun addSink(sink: AnalyticsSink) {
        sinks.add(sink)
    }

    fun removeSink(sink: AnalyticsSink) {
        sinks.remove(sink)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity.isLaunchActivity()) {
            // Without a current user, no sink is identified.
            userInteractor.currentUser?.let {
                sinks.forEach { sink ->
                    sink.identifyUser(it)
                }
            }
        }
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    /**
     * Same as logEvent for an event that has no parameters.
     */
    fun logEventName(name: String) {
        sinks.forEach { sink ->
            sink.logEvent(name, emptyMap())
        }
    }

    fun logEvent(event: AnalyticsEvent) {
        sinks.forEach { sink ->
            sink.logEvent(event.name, event.params)
        }
    }

    fun reportError(throwable: Throwable) {
        sinks.forEach { sink ->
            sink.logError(throwable)
        }
    }
}
