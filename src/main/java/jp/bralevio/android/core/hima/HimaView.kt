/*
 * The screen's view side, which receives the mixed item list to render.
 */
package jp.bralevio.android.core.hima

import jp.bralevio.android.core.base.BaseView

interface HimaView : BaseView {
    fun showUsers(items: List<Any>)
}
