/*
 * Each cause carries the reward dialog's title, message and button strings, plus the count at
 * which AdManager shows that dialog instead of running the action.
 */
package jp.bralevio.android.core.ads

import jp.bralevio.android.core.StringRes

enum class RewardCause(
    val titleResId: Int,
    val messageResId: Int,
    val buttonResId: Int,
    val threshold: Int
) {
    USER_SEARCH(StringRes.rewardUserSearchTitle, StringRes.rewardUserSearchMessage, StringRes.rewardButton, 5),

    CHAT_ROOM_CREATE(StringRes.rewardChatRoomCreateTitle, StringRes.rewardChatRoomCreateMessage, StringRes.rewardButton, 15)
}
