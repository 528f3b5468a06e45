/*
 * Delegate behind PulseDrawable.durationMillis that copies each new value into the animator's
 * duration, which sets one cycle's length.
 */
package app.ui.drawable

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class DurationObserver(initialValue: Long, private val drawable: PulseDrawable) : ObservableProperty<Long>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Long, newValue: Long) {
        drawable.animator.duration = newValue
    }
}
