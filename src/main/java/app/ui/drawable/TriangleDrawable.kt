/*
 * Draws a rounded rectangle beside a triangular tail. The tail sits on the left or right and at
 * the top or bottom. Its path comes from the TriangleShape, is mirrored with a matrix and is moved
 * to the chosen corner. The rectangle fills the remaining width and shifts past the tail when the
 * tail is on the left. getPadding reserves the tail width on its side plus the given paddings.
 */
package app.ui.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable

class TriangleDrawable(
    color: Int,
    private val isLeft: Boolean,
    private val isBottom: Boolean,
    private val triangleWidth: Int,
    private val triangleHeight: Int,
    private val verticalPadding: Int = 0,
    private val horizontalPadding: Int = 0,
    private val triangleShape: TriangleShape = TriangleShape.Straight
) : Drawable() {
    /**
     * Starts hidden; while false only the rectangle is drawn, and it still leaves the tail's width
     * free.
     */
    var isTriangleVisible by VisibilityObserver(false, this)
    private val paint = Paint()
    private val matrix = Matrix()
    private val path = Path()
    private val bounds = RectF()
    init {
        paint.isAntiAlias = true
        paint.color = color
    }
    override fun draw(canvas: Canvas) {
        val restore = canvas.save()
        canvas.translate(getBounds().left.toFloat(), getBounds().top.toFloat())
        val width = getBounds().width().toFloat()
        val height = getBounds().height().toFloat()
        if (isTriangleVisible) {
            path.reset()
            triangleShape.drawShape(path, triangleWidth, triangleHeight)
            path.close()

            // Mirror the triangle towards the side it points to
            matrix.reset()
            matrix.setScale(if (isLeft) 1f else -1f, if (isBottom) 1f else -1f)
            path.transform(matrix)

            // No extra save is needed when both flags are true, because the translate below is
            // then zero.
            val restore2 = if (isLeft && isBottom) null else canvas.save()
            // With isLeft false the origin moves to the right edge, and with isBottom false to the
            // bottom edge, matching the flipped path.
            canvas.translate(if (isLeft) 0f else width, if (isBottom) 0f else height)
            canvas.drawPath(path, paint)
            restore2?.let(canvas::restoreToCount)
        }
        // Only the left-tail case shifts the rectangle, so only then does it need its own save.
        val restore3 = if (isLeft) canvas.save() else null
        canvas.translate(if (isLeft) triangleWidth.toFloat() else 0f, 0f)
        // E.g. 200x80 bounds with triangleWidth 10 give a 190x80 rectangle with corner radius
        // triangleHeight.
        bounds.set(0f, 0f, width - triangleWidth, height)
        canvas.drawRoundRect(bounds, triangleHeight.toFloat(), triangleHeight.toFloat(), paint)
        restore3?.let(canvas::restoreToCount)
        canvas.restoreToCount(restore)
    }

    override fun getPadding(padding: Rect): Boolean {
        // Returns false and leaves padding untouched when there is no tail width and no padding.
        if (triangleWidth == 0 && horizontalPadding == 0 && verticalPadding == 0) {
            return false
        }
        padding.left = horizontalPadding
        padding.right = horizontalPadding
        if (isLeft) {
            padding.left += triangleWidth
        } else {
            padding.right += triangleWidth
        }
        padding.bottom = verticalPadding
        padding.top = verticalPadding
        return true
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
    enum class TriangleShape {
        Straight {
            override fun drawShape(path: Path, width: Int, height: Int) {
                // The path runs from the origin to (width, width), then back to the x axis at
                // width+height.
                path.moveTo(0f, 0f)
                path.lineTo(width.toFloat(), width.toFloat())
                path.lineTo(width.toFloat() + height.toFloat(), 0f)
            }
        },
        Smooth {
            override fun drawShape(path: Path, width: Int, height: Int) {
                // Starts at width+height on the x axis and runs back near the origin. Small quads
                // of size hp (5% of width) round that corner. A curve then reaches (width,
                // 2*width) before the path returns.
                val w2 = width * 2f
                val hp = 0.05f * width
                path.moveTo(width.toFloat() + height.toFloat(), 0f)
                path.lineTo(hp, 0f)
                path.quadTo(0f, 0f, 0f, hp)
                path.quadTo(0f, 2f * hp, hp, 2f * hp)
                path.quadTo(width.toFloat(), 2f * hp + 0.3f * w2, width.toFloat(), w2)
                path.lineTo(width.toFloat() + height.toFloat(), 0f)
            }
        };
        abstract fun drawShape(path: Path, width: Int, height: Int)
    }
}
