/*
 * Holds the icon, text color and badge resource ids that IndicatorAdapter binds.
 */
package jp.bralevio.android.core.timeline.badge

class IndicatorItem {
    val mainIcon: Int = 0
    val subIcon: Int = 0
    val textColor: Int = 0
    val badgeIcon: Int = 0
}
