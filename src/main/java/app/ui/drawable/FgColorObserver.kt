/*
 * Delegate behind PulseDrawable.fgColor; any assignment asks the drawable to redraw so the rings
 * use the new color.
 */
package app.ui.drawable

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class FgColorObserver(initialValue: Int, private val drawable: PulseDrawable) : ObservableProperty<Int>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
        drawable.invalidateSelf()
    }
}
