/*
 * Defines a profile screen's loading state, both read and set, and the click callbacks it handles
 * on top of item list events.
 */
package jp.bralevio.android.core.profile

import jp.bralevio.android.core.base.ItemListListener

interface UserProfileView : ItemListListener {
    fun setLoading(loading: Boolean)

    fun onProfileMenuClick()

    fun onProfileBadgeClick()

    fun onProfileSettingClick()

    fun onProfileChatButtonClick()

    fun onProfileIconClick()

    fun isLoading(): Boolean
}
