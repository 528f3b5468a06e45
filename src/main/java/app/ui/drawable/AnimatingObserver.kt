/*
 * Delegate behind PulseDrawable.isAnimating: a real change resets the rings shown to zero, then
 * starts or ends the shared animator.
 */
package app.ui.drawable

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class AnimatingObserver(initialValue: Boolean, private val drawable: PulseDrawable) : ObservableProperty<Boolean>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        if (newValue != oldValue) {
            // Reset so rings reappear one by one on the next run.
            drawable.shownCount = 0
            if (newValue) {
                drawable.animator.start()
            } else {
                drawable.animator.end()
            }
        }
    }
}
