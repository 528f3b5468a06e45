/*
 * Commands the account presenter gives its screen: show items, which may contain nulls, close the
 * screen, and start linking or the ID check.
 */
package jp.bralevio.android.core.newsetting.account

import jp.bralevio.android.core.base.BaseView

interface AccountView : BaseView {
    fun setItems(items: List<Any?>)
    fun closeScreen()
    fun openIdCardCheck()
    fun connectAccountWithLine()
    fun connectAccountWithTwitter()
}
