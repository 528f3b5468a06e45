/*
 * Delegate behind PulseDrawable.count: each assignment resets the rings shown, then requires the
 * new count to be at least 1.
 */
package app.ui.drawable

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class CountObserver(initialValue: Int, private val drawable: PulseDrawable) : ObservableProperty<Int>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
        drawable.shownCount = 0
        check(newValue >= 1)
    }
}
