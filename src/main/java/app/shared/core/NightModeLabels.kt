/*
 * Maps the three dark-theme choices, following the system, off and on, to their string resource
 * ids.
 */
package app.shared.core

import app.R

/** The labels of the dark theme choices (NightMode). */
object NightModeLabels {
    val system = R.string.common_system_default
    val no = R.string.common_dark_theme_off
    val yes = R.string.common_dark_theme_on
}
