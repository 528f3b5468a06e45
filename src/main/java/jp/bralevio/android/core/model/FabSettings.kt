/*
 * Holds the resources, click action, fragment factory and badge check for one floating action
 * button.
 */
package jp.bralevio.android.core.model

import androidx.fragment.app.Fragment

class FabSettings(
    val titleRes: Int,
    val iconRes: Int,
    val badgeRes: Int = 0,
    val tagRes: Int = 0,
    val onFabClick: () -> Unit = DefaultFabClick,
    private val expanded: Boolean = false,
    val getFragment: () -> Fragment,
    val hasBadge: () -> Boolean = DefaultBadgeProvider,
) {
    private val cachedTitleRes: Int = titleRes

    /**
     * Shared no-op click handler used when no onFabClick is passed in.
     */
    private object DefaultFabClick : () -> Unit {
        override fun invoke() = Unit
    }

    private object DefaultBadgeProvider : () -> Boolean {
        override fun invoke() = false
    }
}
