/*
 * Bundles text, color, font, style, size and padding settings for a dialog label; every field has
 * a default, so callers set only what differs.
 */
package app.navigation.dialog

@Suppress("unused")
class LabelStyle(
    val textResId: Int = 0,
    val fallbackText: CharSequence = "",
    val colorResId: Int = android.R.color.primary_text_light,
    val fontResId: Int = 0,
    val styleResId: Int = 0,
    val textSizeSp: Int = 16,
    val paddingStart: Float = 16f,
    val paddingTop: Float = 16f,
    val paddingEnd: Float = 16f,
    val paddingBottom: Float = 16f,
    val bold: Boolean = false
)
