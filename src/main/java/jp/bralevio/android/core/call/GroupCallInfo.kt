/*
 * Immutable group call data; invites default to off, and post and chat room IDs default to null.
 */
package jp.bralevio.android.core.call

data class GroupCallInfo(
    val canInvite: Boolean = false,
    val postId: Long? = null,
    val chatRoomId: Long? = null,
)
