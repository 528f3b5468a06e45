/*
 * Pages shift toward the centre by offsetFactor, shrink down to minScale, and fade down to
 * minAlpha. For example, position 0.1 with minScale 0.8 and minAlpha 0.5 gives scale 0.9 and alpha
 * 0.75.
 */
package jp.bralevio.common.view

import android.view.View
import androidx.core.view.ViewCompat
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

class SlidePageTransformer(
    private val viewPager: ViewPager2,
    private val minScale: Float,
    private val minAlpha: Float,
    private val offsetFactor: Int
) : ViewPager2.PageTransformer {

    override fun transformPage(view: View, position: Float) {
        // Layout direction 1 is right-to-left, which flips the sign of the shift.
        val directionModifier = if (ViewCompat.getLayoutDirection(viewPager) == 1) {
            1
        } else {
            -1
        }
        view.translationX = directionModifier * offsetFactor * position * 2
        val scaleFactor = (1f - abs(position)).coerceAtLeast(minScale)
        view.setScale(scaleFactor)
        view.alpha = minAlpha + (scaleFactor - minScale) /
                (1f - minScale) * (1f - minAlpha)
    }
}
