/*
 * Constant state that makes new ScaledDrawables around fresh copies of the wrapped drawable,
 * taking scale from the drawable it was built for.
 */
package app.ui.drawable

import android.graphics.drawable.Drawable

class ScaledDrawableState internal constructor(
    private val state: Drawable.ConstantState,
    private val owner: ScaledDrawable
) : Drawable.ConstantState() {
    override fun getChangingConfigurations(): Int = state.changingConfigurations

    override fun newDrawable(): Drawable =
        ScaledDrawable(state.newDrawable(), owner.scale)
}
