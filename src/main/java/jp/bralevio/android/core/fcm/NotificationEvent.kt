/*
 * Wraps the notification type emitted on the notifier's events stream after posting.
 */
package jp.bralevio.android.core.fcm

class NotificationEvent(private val type: NotificationType)
