/*
 * Declares what a chat screen offers its caller: message listener, toasts, scrolling, input and
 * keyboard control, loading and refresh indicators, closing, and lookup of the room id and current
 * user.
 */
package jp.bralevio.android.core.chat

import jp.bralevio.android.core.base.BaseView
import jp.bralevio.android.core.model.realm.User

interface ChatScreen : BaseView {
    fun setMessageListener(listener: CheckStep?)
    fun showToast(text: String)
    fun scrollToBottomAnimated()
    fun clearInput()
    fun setLoading(isLoading: Boolean)
    fun showKeyboard()
    fun hideKeyboard()
    fun close()
    fun getRoomId(): String
    /**
     * isEnable defaults to true, so callers can pass only active.
     */
    fun setUpdatingEnabled(active: Boolean, isEnable: Boolean = true)
    fun setRefreshing(refreshing: Boolean)
    fun getCurrentUser(): User?
}
