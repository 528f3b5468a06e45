/*
 * Lists the actions offered in menus, each paired with the string resource that
 * ActionButtonAdapter shows as its button text.
 */
package jp.bralevio.android.core.common

import jp.bralevio.android.core.StringRes

enum class MenuAction(val titleRes: Int) {
    POST_REPORT(StringRes.postReport),
    POST_REMOVE(StringRes.postRemove),
    PROFILE_BLOCK(StringRes.profileBlock),
    PROFILE_REPORT(StringRes.profileReport),
    CALL_VOICE(StringRes.callVoice),
    CALL_VIDEO(StringRes.callVideo),
    GROUP_CALL_VOICE(StringRes.groupCallVoice),
    GROUP_CALL_VIDEO(StringRes.groupCallVideo),
    ADS_REMOVE(StringRes.adsRemove)
}
