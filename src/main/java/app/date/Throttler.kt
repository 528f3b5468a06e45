/*
 * Lets an action run at most once per interval: isThrottled records the time only when it returns
 * false, and a gap exactly equal to the interval still counts as throttled.
 */
package app.date

import java.util.concurrent.TimeUnit

class Throttler(
    private val interval: Long = TimeUnit.SECONDS.toMillis(1)
) {

    private var lastRunTime: Long = 0

    fun isThrottled(): Boolean {
        val now = Clock.currentMillis()
        return (now - lastRunTime <= interval).also {
            if (!it) {
                lastRunTime = now
            }
        }
    }

    fun runIfNotThrottled(action: () -> Unit) {
        if (!isThrottled()) {
            action()
        }
    }
}
