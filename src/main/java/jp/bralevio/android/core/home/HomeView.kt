/*
 * Operations the home presenter calls: counts, login prompt, navigation.
 */
package jp.bralevio.android.core.home

import jp.bralevio.android.core.base.BaseView

interface HomeView : BaseView {
    fun refreshCounts()
    fun showLoginRequired()
    fun goIdCardCheck()
    fun goUserSearch()
}
