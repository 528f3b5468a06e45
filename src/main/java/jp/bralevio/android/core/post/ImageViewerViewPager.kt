package jp.bralevio.android.core.post

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class ImageViewerViewPager @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?
) : ViewPager(context, attrs) {

  /**
   * Returning false leaves the gesture to the child views instead of letting the exception crash
   * the app.
   */
  override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
    return try {
      super.onInterceptTouchEvent(ev)
    } catch (e: IllegalArgumentException) {
      // Do not intercept when the superclass fails on the touch event.
      false
    }
  }
}
