/*
 * Hands each given drawable square bounds one line height wide, then passes them to
 * setCompoundDrawables, which draws them at those bounds, so drawables set through the
 * intrinsic-bounds method follow the text size in effect at the time of the call.
 */
package jp.bralevio.common.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view whose compound drawables are drawn at the text's height, so an icon beside the text
 * scales with the text size.
 */
class ScalableImageTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun setCompoundDrawablesWithIntrinsicBounds(
        left: android.graphics.drawable.Drawable?,
        top: android.graphics.drawable.Drawable?,
        right: android.graphics.drawable.Drawable?,
        bottom: android.graphics.drawable.Drawable?
    ) {
        val size = lineHeight
        // Width and height both take lineHeight, so a drawable that is not square is stretched to
        // a square; null sides are skipped.
        listOfNotNull(left, top, right, bottom).forEach { it.setBounds(0, 0, size, size) }
        setCompoundDrawables(left, top, right, bottom)
    }
}
