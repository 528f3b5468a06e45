/*
 * Measures the image view from its height alone, so its width follows its height.
 */
package jp.bralevio.android.core.report

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * ImageViewをそのサイズの正方形にリサイズする
 */
internal class SquareImageView constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    /**
     * Rebuild onMeasure to set SquareImageView as a square.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height spec is passed as both specs, so the measured width follows the height.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec)
    }
}
