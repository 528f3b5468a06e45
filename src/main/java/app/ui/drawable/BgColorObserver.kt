/*
 * Delegate behind PulseDrawable.bgColor that asks the drawable to redraw after every assignment,
 * even an unchanged one.
 */
package app.ui.drawable

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class BgColorObserver(initialValue: Int, private val drawable: PulseDrawable) : ObservableProperty<Int>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
        drawable.invalidateSelf()
    }
}
