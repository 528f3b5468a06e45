/*
 * Declares the callbacks that a search-condition screen forwards to its logic: lifecycle points,
 * the search action, and each filter edit or tap on a filter control.
 */
package jp.bralevio.android.core.searchcondition

import jp.bralevio.android.core.model.Gender

interface SearchConditionPresenter {
    fun onSearchClick()
    fun onViewCreated()
    fun onAgeRangeChange(ageFrom: Int, ageTo: Int)
    fun onNoRecentPenaltyClick()
    fun onPlaceClick()
    fun onNicknameChange(nickname: String)
    fun onBiographyVipCoverClick()
    fun onNicknameVipCoverClick()
    fun onRecentlyCreatedClick()
    fun onBiographyChange(biography: String)
    fun onGenderChange(gender: Gender)
    fun onResume()
}
