/*
 * Fills the bounds with a background color and, while animating, draws rings at the center that
 * grow from radius to radius*scale and fade out. An endless linear 0..1 animator triggers each
 * redraw. The property delegates keep the animator and shownCount in step with the settings. Rings
 * are staggered by 1/count of a cycle and appear one at a time as the cycle passes each offset.
 */
package app.ui.drawable

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator

class PulseDrawable : Drawable() {
    var radius by RadiusObserver(0)
    var count by CountObserver(1, this)
    var scale by ScaleObserver(1f)
    var bgColor by BgColorObserver(0, this)
    var fgColor by FgColorObserver(0, this)
    var durationMillis by DurationObserver(0L, this)
    var isAnimating by AnimatingObserver(false, this)
    private val paint = Paint()
    private val interpolator = AccelerateDecelerateInterpolator()
    internal val animator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)
    internal var shownCount = 0
    init {
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        animator.interpolator = LinearInterpolator()
        animator.repeatCount = ValueAnimator.INFINITE
        animator.repeatMode = ValueAnimator.RESTART
        animator.addUpdateListener { invalidateSelf() }
        // Sets the delegate to the animator's default so the two start equal.
        durationMillis = animator.duration
    }
    override fun draw(canvas: Canvas) {
        canvas.drawColor(bgColor)
        if (!isAnimating) {
            return
        }
        val centerX = getBounds().left + getBounds().width() / 2f
        val centerY = getBounds().top + getBounds().height() / 2f
        val fraction = animator.animatedValue as Float
        // Rings start one after another, each offset by 1 / count of the cycle
        if (shownCount < count && fraction > shownCount.toFloat() / count) {
            // E.g. with count 3, the second ring appears once fraction passes 1/3 and the third
            // once it passes 2/3; shownCount stops at count.
            shownCount++
        }
        paint.color = fgColor
        for (i in 0 until shownCount) {
            val part = fraction - i.toFloat() / count
            // Wraps a negative phase into 0..1, e.g. fraction 0.2, i 1, count 2: part -0.3 becomes
            // 0.7.
            val fixed = if (part < 0) 1 + part else part
            val interpolated = interpolator.getInterpolation(fixed)
            // The radius goes from radius at phase 0 to radius*scale at phase 1 while alpha falls
            // from 255 to 0.
            val r = radius * (1f + interpolated * (scale - 1))
            val alpha = 1 - fixed
            paint.alpha = (255 * alpha).toInt()
            canvas.drawCircle(centerX, centerY, r, paint)
        }
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
