/*
 * Maps each NotificationSetting value to the string resource used as its label. The when is used
 * as an expression and has no else branch, so it must cover every NotificationSetting value.
 * Adding a value therefore needs a matching branch here before the code compiles.
 */
package jp.bralevio.android.core.common

import androidx.annotation.StringRes
import jp.bralevio.android.core.R
import jp.bralevio.android.core.notification.settings.NotificationSetting

@StringRes
fun NotificationSetting.getNotificationTypeLabelRes(): Int = when (this) {
    NotificationSetting.NOTIFICATION_CHAT -> R.string.notification_settings_notification_type_chat_text
    NotificationSetting.NOTIFICATION_FOLLOW -> R.string.notification_settings_notification_type_follow_text
    NotificationSetting.NOTIFICATION_FOLLOW_ACCEPT -> R.string.notification_settings_notification_type_follow_accept_text
    NotificationSetting.NOTIFICATION_FOLLOW_REQUEST -> R.string.notification_settings_notification_type_follow_request_text
    NotificationSetting.NOTIFICATION_FOOTPRINT -> R.string.notification_settings_notification_type_foot_print_text
    NotificationSetting.NOTIFICATION_DAILY_SUMMARY -> R.string.notification_settings_notification_type_daily_summary_text
    NotificationSetting.NOTIFICATION_LIKE -> R.string.notification_settings_notification_type_like_text
    NotificationSetting.NOTIFICATION_PROFILE_SCREENSHOT -> R.string.notification_settings_notification_type_profile_screenshot_text
    NotificationSetting.NOTIFICATION_REPLY -> R.string.notification_settings_notification_type_reply_text
    // These three settings take their labels from the permission_settings string group rather than
    // the notification type group.
    NotificationSetting.ALLOW_INCOMING_VOICE_CALLS -> R.string.permission_settings_allow_incoming_voice_calls_text
    NotificationSetting.ALLOW_INCOMING_VIDEO_CALLS -> R.string.permission_settings_allow_incoming_video_calls_text
    NotificationSetting.MUTUAL_CHAT -> R.string.permission_settings_mutual_chat_text
    NotificationSetting.NOTIFICATION_GROUP_CALLS_INVITATION -> R.string.notification_settings_notification_type_group_call_invitation_text
    // This label comes from the notification_settings group, outside the notification type
    // subgroup used by most entries.
    NotificationSetting.VIP_INVISIBLE_FOOTPRINT -> R.string.notification_settings_vip_invisible_footprint_text
}
