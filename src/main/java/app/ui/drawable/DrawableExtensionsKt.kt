/*
 * Helpers that wrap a drawable in a ScaledDrawable, or wrap and mutate it so the tint affects only
 * this instance.
 */
package app.ui.drawable

import android.graphics.drawable.Drawable

import androidx.annotation.ColorInt
import androidx.core.graphics.drawable.DrawableCompat

fun Drawable.scaled(scale: Float): Drawable = ScaledDrawable(this, scale)

fun Drawable.tinted(@ColorInt color: Int): Drawable =
    DrawableCompat.wrap(this).mutate().apply { setTint(color) }
