/*
 * Draws an arc whose sweep is progress times 360 degrees, starting at -90 degrees, which is the
 * top, inside the view's bounds inset by half the stroke width. Each setter stores its value and
 * calls invalidate to redraw.
 */
package jp.bralevio.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A ring drawn clockwise from the top, filled to the given fraction (0 to 1). CountdownViewHolder
 * shows a cooldown with it.
 */
class ProgressCircleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val bounds = RectF()
    private var progress = 0f

    fun setColor(color: Int) {
        paint.color = color
        invalidate()
    }

    fun setStrokeWidth(width: Int) {
        paint.strokeWidth = width.toFloat()
        invalidate()
    }

    fun setProgress(value: Float) {
        // Out-of-range input is clamped: 1.5 draws a full ring and -0.2 draws nothing.
        progress = value.coerceIn(0f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The stroke is centred on the arc, so insetting by half its width keeps the whole stroke
        // inside the view.
        val inset = paint.strokeWidth / 2
        bounds.set(inset, inset, width - inset, height - inset)
        // Example: progress 0.25 sweeps 90 degrees, from the top to the right-hand side.
        canvas.drawArc(bounds, -90f, 360f * progress, false, paint)
    }
}
