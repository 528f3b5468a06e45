/*
 * Immutable pair of boolean flags for the V2 all-timeline and user-timeline switches.
 */
package jp.bralevio.android.core.chat2

data class ApiConfig(
        val isV2AllTimelineEnabled: Boolean,
        val isV2UserTimelineEnabled: Boolean,
)
