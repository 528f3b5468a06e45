/*
 * Holds one activity event with every field defaulted, so the class can be built with no
 * arguments. The nullable type string is meant to hold one of the companion constants, and the
 * user, post and follower fields sit alongside it. As a data class, its equality and hashCode
 * compare all seven fields, including the nested posts and follower list.
 */
package jp.bralevio.android.core.model

import io.realm.internal.Keep
import jp.bralevio.android.core.model.realm.User

@Keep
data class Activity(
    val id: Long = 0,
    val createdAt: Long = 0,
    val type: String? = null,
    val user: User? = null,
    val fromPost: Post? = null,
    val toPost: Post? = null,
    val followers: List<User>? = null
) {

    /**
     * The type field is a plain string. Null, or any string other than these constants, matches
     * none of them.
     */
    companion object {
        const val TYPE_FOLLOW = "follow"                            // フォローを受け取ったとき
        const val TYPE_FOLLOW_REQUEST = "follow_request"            // フォローリクエストを受け取ったとき
        const val TYPE_FOLLOW_ACCEPTED = "follow_accepted"          // フォローリクエストが許可され、フォローを受け取ったとき
        const val TYPE_LIKE = "like"                                // いいねを受け取ったとき
        const val TYPE_REPLY = "reply"                              // 返信を受け取ったとき
        const val TYPE_CONFERENCE_CALL_INVITE = "conference_call_invite"        // カンファレンスコールに誘われたとき
        const val TYPE_PROFILE_SCREENSHOT = "profile_screenshot"    // プロフィール画面のスクリーンショットを撮られたとき
        const val TYPE_ID_CHECK_CHECKING = "id_check_checking"      // 本人確認適用中のとき
        const val TYPE_ID_CHECK_SUCCESS = "id_check_success"        // 本人確認に成功したとき
        const val TYPE_ID_CHECK_FAILED = "id_check_failed"          // 本人確認に失敗したとき
    }
}
