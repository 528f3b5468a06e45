/*
 * View side that the presenter fills with rows of any type.
 */
package jp.bralevio.android.core.additionalsetting.presenter

import jp.bralevio.android.core.base.BaseView

interface ListView : BaseView {
    fun showItems(items: List<Any>)
}
