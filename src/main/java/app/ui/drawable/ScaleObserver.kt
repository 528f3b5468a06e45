/*
 * Delegate behind PulseDrawable.scale that throws IllegalStateException when a value below 1 is
 * assigned.
 */
package app.ui.drawable

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class ScaleObserver(initialValue: Float) : ObservableProperty<Float>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Float, newValue: Float) =
        check(newValue >= 1f)
}
