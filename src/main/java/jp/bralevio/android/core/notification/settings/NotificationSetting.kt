/*
 * Each option pairs a string key with a function that reads its on/off state from an
 * additional-settings response, and the presenter runs every predicate to fill its state map.
 */
package jp.bralevio.android.core.notification.settings

import jp.bralevio.android.core.api.AdditionalSettingsResponse

enum class NotificationSetting(
    val key: String,
    val predicate: (AdditionalSettingsResponse.Settings) -> Boolean
) {
    NOTIFICATION_CHAT("chat", { it.notificationChat }),
    NOTIFICATION_FOLLOW("follow", { it.notificationFollow }),
    NOTIFICATION_FOLLOW_ACCEPT("follow_accept", { it.notificationFollowAccept }),
    NOTIFICATION_FOLLOW_REQUEST("follow_request", { it.notificationFollowRequest }),
    NOTIFICATION_FOOTPRINT("footprint", { it.notificationFootprint }),
    NOTIFICATION_DAILY_SUMMARY("daily_summary", { it.notificationDailySummary }),
    NOTIFICATION_LIKE("like", { it.notificationLike }),
    NOTIFICATION_PROFILE_SCREENSHOT("profile_screenshot", { it.notificationProfileScreenshot }),
    NOTIFICATION_REPLY("reply", { it.notificationReply }),

    /**
     * These three entries ignore the response and always report false.
     */
    ALLOW_INCOMING_VOICE_CALLS("phone_setting", { false }),
    ALLOW_INCOMING_VIDEO_CALLS("video_setting", { false }),
    MUTUAL_CHAT("mutual_chat", { false }),
    NOTIFICATION_GROUP_CALLS_INVITATION("call_invite", { it.notificationCallInvite }),
    VIP_INVISIBLE_FOOTPRINT("vip_invisible_footprint", { it.vipInvisibleFootprintMode }),
}
