/*
 * Single source of current time for the package; hasElapsed holds only once now strictly passes
 * timestamp plus duration.
 */
package app.date

object Clock {

    private var nowProvider: () -> Long = System::currentTimeMillis

    fun hasElapsed(timestamp: Long, duration: Long): Boolean {
        return (timestamp + duration) < currentMillis()
    }

    fun currentMillis(): Long {
        return nowProvider.invoke()
    }

    fun currentSeconds(): Long {
        return currentMillis() / 1000
    }
}
