/*
 * Builds a button background whose shape depends on view state: enabled and activated, enabled, or
 * anything else. The secondary constructor resolves color resources and converts dp to pixels.
 * Then init adds entries from most to least specific, because StateListDrawable uses the first
 * entry that matches. Each entry's shape comes from createShape, and enabled entries get a ripple
 * or, before Lollipop, a darker pressed shape.
 */
package app.ui.drawable

import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.LOLLIPOP
import android.util.StateSet

import androidx.core.graphics.ColorUtils

import jp.bralevio.common.view.getColorFromResources
import jp.bralevio.common.view.resourcesDpToPx

class ButtonStateDrawable(
    private val color: Int,
    private val strokeColor: Int?,
    private val fillColor: Int?,
    private val disabledColor: Int?,
    private val pressedColor: Int?,
    private val pressedStrokeColor: Int?,
    private val strokeWidth: Int?,
    private val cornerRadius: Int?
) : StateListDrawable() {
    /**
     * Takes color resource ids and dp sizes; nulls stay null and fall back to defaults in init.
     */
    constructor(
        resources: Resources,
        color: Int,
        strokeColor: Int? = null,
        fillColor: Int? = null,
        disabledColor: Int? = null,
        pressedColor: Int? = null,
        pressedStrokeColor: Int? = null,
        strokeWidth: Float? = null,
        cornerRadius: Float? = null
    ) : this(
        resources.getColorFromResources(color),
        strokeColor?.let(resources::getColorFromResources),
        fillColor?.let(resources::getColorFromResources),
        disabledColor?.let(resources::getColorFromResources),
        pressedColor?.let(resources::getColorFromResources),
        pressedStrokeColor?.let(resources::getColorFromResources),
        strokeWidth?.let(resources::resourcesDpToPx),
        cornerRadius?.let(resources::resourcesDpToPx)
    )

    init {
        // The activated entry exists only if a pressed color or stroke is given; a missing one
        // falls back to the plain enabled value.
        if (pressedColor != null || pressedStrokeColor != null) {
            addStyledState(
                intArrayOf(android.R.attr.state_enabled, android.R.attr.state_activated),
                pressedColor ?: color,
                pressedStrokeColor ?: strokeColor
            )
        }

        addStyledState(intArrayOf(android.R.attr.state_enabled), color, strokeColor)

        // Catch-all entry for every other state. Without fillColor it uses the main color at alpha
        // 0x80 (128 of 255). The stroke is disabledColor or, failing that, strokeColor at the same
        // alpha.
        addState(
            StateSet.WILD_CARD,
            createShape(
                fillColor ?: ColorUtils.setAlphaComponent(color, 0x80),
                disabledColor ?: strokeColor?.let { ColorUtils.setAlphaComponent(it, 0x80) }
            )
        )
    }

    private fun addStyledState(
        states: IntArray,
        color: Int,
        strokeColor: Int?
    ) {
        val shape = createShape(color, strokeColor)
        // Shaded 20% towards black, e.g. 0xFFFFFFFF becomes about 0xFFCCCCCC; this is the ripple
        // color or the pressed fill.
        val pressedColor = ColorUtils.blendARGB(color, Color.BLACK, 0.2f)
        when {
            SDK_INT >= LOLLIPOP -> addState(
                states,
                RippleDrawable(
                    ColorStateList.valueOf(pressedColor),
                    shape,
                    null
                )
            )

            // Without ripples, a darker shape is shown for the pressed state
            else -> {
                // The pressed entry goes first so it wins over the plain entry with the same base
                // states.
                addState(states + android.R.attr.state_pressed, createShape(pressedColor, strokeColor))
                addState(states, shape)
            }
        }
    }

    private fun createShape(color: Int, strokeColor: Int?): GradientDrawable =
        GradientDrawable().apply {
            // Without a set radius, Int.MAX_VALUE makes the corners as round as the bounds allow.
            cornerRadius = this@ButtonStateDrawable.cornerRadius?.toFloat() ?: Int.MAX_VALUE.toFloat()
            setColor(color)
            // A stroke is drawn only when the width is positive and a stroke color is given.
            if (strokeWidth != null && strokeWidth > 0 && strokeColor != null) {
                setStroke(strokeWidth, strokeColor)
            }
        }
}
