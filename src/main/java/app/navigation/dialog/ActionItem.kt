/*
 * Holds a dialog action's label, as a resource id or literal text, with its click handler;
 * resolveText uses the resource string and falls back to the literal text when the lookup yields
 * null.
 */
package app.navigation.dialog

import android.content.res.Resources
import jp.bralevio.common.view.getResourceString

class ActionItem private constructor(
    private val resourceId: Int,
    private val text: String,
    val onClick: () -> Unit
) {
    constructor(resourceId: Int, onClick: () -> Unit = {}) : this(resourceId, "", onClick)

    constructor(text: String, onClick: () -> Unit) : this(0, text, onClick)

    fun resolveText(resources: Resources): String {
        val textResource = resources.getResourceString(resourceId)
        return textResource ?: text
    }
}
