/*
 * Inquiry menu operations: open the topic picker or replace rows.
 */
package jp.bralevio.android.core.settingsmenu

import jp.bralevio.android.core.base.BaseView

interface InquiryView : BaseView {
    fun showTopicDialog()
    fun showItems(items: List<Any>)
}
