/*
 * Delegate behind PulseDrawable.radius that throws IllegalStateException when a negative value is
 * assigned.
 */
package app.ui.drawable

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class RadiusObserver(initialValue: Int) : ObservableProperty<Int>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) =
        check(newValue >= 0)
}
