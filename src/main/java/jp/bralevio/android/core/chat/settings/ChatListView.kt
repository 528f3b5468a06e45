/*
 * Operations the chat settings screen offers: showing list rows and starting an ID card check.
 */
package jp.bralevio.android.core.chat.settings

import jp.bralevio.android.core.base.BaseView

internal interface ChatListView : BaseView {
    fun verifyIdCard()
    fun showItems(items: List<Any>)
}
