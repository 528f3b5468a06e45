/*
 * Adds itself as an overlay window that never takes focus and keeps every touch for dragging or
 * tapping. On down it records the finger's screen position and the window's position; each move
 * places the window at that start position plus the finger's offset, and an up within 10 pixels on
 * both axes counts as a tap. show and dismiss check attachment, so repeated calls add or remove
 * the window only once, though show still replaces the action.
 */
package jp.bralevio.common.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * A button floating over other apps (the call in progress): show() adds it to the window manager
 * as an overlay, it can be dragged, a tap runs the given action, dismiss() removes it.
 */
class FloatView(context: Context) : FrameLayout(context) {

    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    /**
     * TYPE_APPLICATION_OVERLAY is used from Android O and TYPE_PHONE before it; both need the
     * draw-over-other-apps permission. Top-start gravity makes x and y offsets from the screen's
     * top-left corner.
     */
    private val params = WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        PixelFormat.TRANSLUCENT
    ).apply { gravity = Gravity.TOP or Gravity.START }
    private var onClick: () -> Unit = {}
    private var downX = 0f
    private var downY = 0f
    private var startX = 0
    private var startY = 0

    fun show(onClick: () -> Unit) {
        this.onClick = onClick
        if (!isAttachedToWindow) windowManager.addView(this, params)
    }

    fun dismiss() {
        if (isAttachedToWindow) windowManager.removeView(this)
    }

    /**
     * Intercepting every event keeps children from consuming touches, so the whole view drags and
     * taps as one.
     */
    override fun onInterceptTouchEvent(event: MotionEvent) = true

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX; downY = event.rawY; startX = params.x; startY = params.y
            }
            MotionEvent.ACTION_MOVE -> {
                // Example: a window at x 100 with the finger down at rawX 300 and moved to rawX
                // 340 gives x 140.
                params.x = startX + (event.rawX - downX).toInt()
                params.y = startY + (event.rawY - downY).toInt()
                if (isAttachedToWindow) windowManager.updateViewLayout(this, params)
            }
            // A movement of 10 pixels or more on either axis counts as a drag, and no click is
            // run.
            MotionEvent.ACTION_UP -> if (abs(event.rawX - downX) < 10 && abs(event.rawY - downY) < 10) onClick()
        }
        return true
    }
}
