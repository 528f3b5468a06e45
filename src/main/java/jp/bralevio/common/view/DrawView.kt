/*
 * Records finger strokes as Paths while the view is enabled and paints them all with one shared
 * Paint. A down event starts a new Path and adds it to the list at once, moves extend it, and up
 * or cancel end it; undo drops the latest Path and clear drops all of them. drawStrokes lets
 * callers paint the same strokes onto another canvas.
 */
package jp.bralevio.common.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A surface the user draws strokes on with a finger (used to mask parts of an ID-card photo).
 * Strokes are kept in view coordinates so they can be drawn again onto the saved photo.
 */
class DrawView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val strokes = mutableListOf<Path>()
    private var current: Path? = null
    /**
     * Every stroke shares this Paint, so setStrokeStyle restyles the strokes already drawn, not
     * just later ones.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    val hasStrokes get() = strokes.isNotEmpty()

    fun setStrokeStyle(width: Float, color: Int) {
        paint.strokeWidth = width
        paint.color = color
        invalidate()
    }

    fun undo() {
        // On an empty list there is nothing to remove, but the view is still redrawn.
        if (strokes.isNotEmpty()) strokes.removeAt(strokes.size - 1)
        invalidate()
    }

    fun clear() {
        strokes.clear()
        current = null
        invalidate()
    }

    fun drawStrokes(canvas: Canvas) {
        strokes.forEach { canvas.drawPath(it, paint) }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A disabled view returns false, so the touch is not consumed here.
        if (!isEnabled) return false
        when (event.action) {
            // The Path is added on down, so a tap with no move still leaves a one-point Path in
            // the list and makes hasStrokes true.
            MotionEvent.ACTION_DOWN -> current = Path().apply { moveTo(event.x, event.y) }.also { strokes.add(it) }
            MotionEvent.ACTION_MOVE -> current?.lineTo(event.x, event.y)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> current = null
        }
        invalidate()
        // Returning true keeps this view receiving the move and up events of the gesture.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawStrokes(canvas)
    }
}
