/*
 * Lists the six kinds of timeline, two of them for calls.
 */
package jp.bralevio.android.core.timeline

enum class TimelineType {
    All, Conversation, Following, Hashtag, CallAll, CallFollowing
}
