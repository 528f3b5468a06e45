/*
 * Delegate behind TriangleDrawable.isTriangleVisible that asks the drawable to redraw only when
 * the value actually changes.
 */
package app.ui.drawable

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class VisibilityObserver(initialValue: Boolean, private val drawable: TriangleDrawable) : ObservableProperty<Boolean>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        if (oldValue != newValue) {
            drawable.invalidateSelf()
        }
    }
}
