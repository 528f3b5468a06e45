/*
 * Wraps another drawable and forwards drawing, bounds, alpha, color filter and opacity to it. It
 * reports the wrapped drawable's intrinsic size multiplied by scale. Its constant state is built
 * lazily from the wrapped drawable's one and then cached.
 */
package app.ui.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.drawable.Drawable

class ScaledDrawable(
    private val drawable: Drawable,
    internal val scale: Float
) : Drawable() {
    override fun draw(canvas: Canvas) {
        drawable.draw(canvas)
    }
    private var cachedConstantState: Drawable.ConstantState? = null
    override fun getConstantState(): Drawable.ConstantState? =
        (cachedConstantState ?: createConstantState().also { cachedConstantState = it })

    private fun createConstantState(): Drawable.ConstantState? =
        drawable.constantState?.let {
            ScaledDrawableState(it, this)
        }

    /**
     * E.g. 25 px at scale 1.5 gives 37, since the fraction is truncated.
     */
    override fun getIntrinsicHeight(): Int = (drawable.intrinsicHeight * scale).toInt()
    override fun getIntrinsicWidth(): Int = (drawable.intrinsicWidth * scale).toInt()
    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = drawable.opacity
    override fun setAlpha(alpha: Int) {
        drawable.alpha = alpha
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        drawable.setBounds(left, top, right, bottom)
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        drawable.colorFilter = colorFilter
    }
}
