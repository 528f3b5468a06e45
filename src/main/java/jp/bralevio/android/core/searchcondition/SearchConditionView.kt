/*
 * Display operations that the search-condition presenter drives: the show and set methods copy
 * presenter state into widgets, and dismiss closes the screen.
 */
package jp.bralevio.android.core.searchcondition

import jp.bralevio.android.core.base.BaseView
import jp.bralevio.android.core.model.Gender

interface SearchConditionView : BaseView {
    fun showNickname(nickname: String)
    fun setRecentlyCreated(value: Boolean)
    fun setNoRecentPenalty(value: Boolean)
    fun showPlace(place: String)
    /**
     * In the fragment, showVip controls the nickname and biography covers.
     */
    fun showSearchOptions(showVip: Boolean, showSex: Boolean, showPrefecture: Boolean)
    fun showAgeRange(ageFrom: Int, ageTo: Int)
    fun setAgeRange(ageFrom: Int, ageTo: Int)
    fun dismiss()
    fun showBiography(biography: String)
    fun showGender(gender: Gender)
    fun showVipCover(visible: Boolean)
}
