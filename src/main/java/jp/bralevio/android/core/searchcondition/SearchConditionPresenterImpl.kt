/*
 * Holds the editable search filters for the search-condition screen, seeded from CorePreferences,
 * and pushes them into a SearchConditionView. The view reports each edit or tap here. Text, gender
 * and age edits only update fields, while the two switches and the cover areas depend on the
 * current user's vip flag. onViewCreated must run first: it fills the view and blanks the VIP-only
 * filters for other users. onSearchClick is the one point that writes the fields back to
 * preferences, logs the search and closes the screen.
 */
package jp.bralevio.android.core.searchcondition

import app.navigation.dialog.ActionItem
import app.navigation.dialog.PositionedItem

import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.ads.AdManager
import jp.bralevio.android.core.ads.RewardCause
import jp.bralevio.android.core.analytics.AnalyticsEvent
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.model.Gender
import jp.bralevio.android.core.profile.PrefectureProvider

class SearchConditionPresenterImpl(
    private val view: SearchConditionView,
    private val adsManager: AdManager,
    private val userInteractor: UserInteractor,
    private val prefectureSource: PrefectureProvider,
    private val corePreferences: CorePreferences,
    private val featureConfig: FeatureConfig,
    private val appAnalytics: AnalyticsTracker
) : SearchConditionPresenter {

    /**
     * Working copy of the last saved conditions. Edits change only these fields, so leaving
     * without searching keeps the stored values as they were.
     */
    private var nickname = corePreferences.lastSearchConditionsNickname
    private var biography = corePreferences.lastSearchConditionsBiography
    private var gender = corePreferences.lastSearchConditionsGender
    private var ageFrom = corePreferences.lastSearchConditionsFromAge
    private var ageTo = corePreferences.lastSearchConditionsToAge
    private var prefecture = corePreferences.lastSearchConditionsPlace
    private var filterNoDelayed = corePreferences.lastSearchConditionsNoRecentPenalty
    private var filterNewUser = corePreferences.lastSearchConditionsRecentlyCreated

    /**
     * Read on each call rather than cached, so a change to the vip flag takes effect at the next
     * handler.
     */
    private fun isVip(): Boolean = userInteractor.requireCurrentUser.vip

    /**
     * Label of the first place entry; prefecture holds exactly this text when that entry is
     * picked.
     */
    private val unsetText2 = view.getString(StringRes.notSpecified)

    // The "not specified" entry is stored as an empty place
    private fun convertToBlank(place: String): String = if (place == unsetText2) "" else place

    /**
     * The cover is shown for non-VIP users, the gender group only when the feature flag allows it,
     * and the place group only when at least one prefecture name exists.
     */
    private fun updateVisibility() {
        view.showSearchOptions(
            !isVip(),
            featureConfig.isGenderSearchEnabled(),
            prefectureSource.getPrefectureNames().isNotEmpty()
        )
    }

    /**
     * Persists first and dismisses last. Example: with the 'not specified' entry picked, the place
     * is saved as an empty string, while the analytics event receives prefecture as it stands.
     */
    override fun onSearchClick() {
        corePreferences.lastSearchConditionsNickname = nickname
        corePreferences.lastSearchConditionsBiography = biography
        corePreferences.lastSearchConditionsGender = gender
        corePreferences.lastSearchConditionsFromAge = ageFrom
        corePreferences.lastSearchConditionsToAge = ageTo
        corePreferences.lastSearchConditionsPlace = prefecture.let(::convertToBlank)
        corePreferences.lastSearchConditionsNoRecentPenalty = filterNoDelayed
        corePreferences.lastSearchConditionsRecentlyCreated = filterNewUser
        appAnalytics.logEvent(AnalyticsEvent.search(
            nickname, biography, gender.code,
            ageFrom, ageTo, prefecture,
            filterNoDelayed, filterNewUser
        ))
        adsManager.recordRewardCause(RewardCause.USER_SEARCH)
        userInteractor.notifySearch()
        view.dismiss()
    }

    /**
     * Blanking happens only in memory; the stored values stay until the next search overwrites
     * them.
     */
    override fun onViewCreated() {
        // Text and extra filters are only available to VIP users
        if (!isVip()) {
            nickname = ""
            biography = ""
            filterNoDelayed = false
            filterNewUser = false
        }

        view.showNickname(nickname)
        view.showBiography(biography)
        view.showGender(gender)
        view.showPlace(prefecture)
        view.setNoRecentPenalty(filterNoDelayed)
        view.setRecentlyCreated(filterNewUser)
        view.setAgeRange(ageFrom, ageTo)
        view.showAgeRange(ageFrom, ageTo)
        updateVisibility()
    }

    override fun onAgeRangeChange(ageFrom: Int, ageTo: Int) {
        this.ageFrom = ageFrom
        this.ageTo = ageTo
        view.showAgeRange(ageFrom, ageTo)
    }

    /**
     * Non-VIP users get the dialog from showLogoutDialog, and the flag is left unchanged.
     */
    override fun onNoRecentPenaltyClick() {
        if (isVip()) {
            filterNoDelayed = !filterNoDelayed
            view.setNoRecentPenalty(filterNoDelayed)
        } else {
            view.dialogs.showLogoutDialog()
        }
    }

    override fun onPlaceClick() {
        // The 'not specified' label always comes first, ahead of the provider's names. Choosing an
        // entry stores its text in prefecture and shows it, and convertToBlank maps that label to
        // empty only when saving.
        val items = listOf(unsetText2) + prefectureSource.getPrefectureNames()
        view.dialogs.showListDialogByResource(title = 0, items = items.map { name ->
            PositionedItem(ActionItem(name) {
                prefecture = name
                view.showPlace(prefecture)
            })
        })
    }

    override fun onNicknameChange(nickname: String) {
        this.nickname = nickname
    }

    override fun onBiographyVipCoverClick() {
        view.dialogs.showLogoutDialog()
    }

    override fun onNicknameVipCoverClick() {
        view.dialogs.showLogoutDialog()
    }

    override fun onRecentlyCreatedClick() {
        if (isVip()) {
            filterNewUser = !filterNewUser
            view.setRecentlyCreated(filterNewUser)
        } else {
            view.dialogs.showLogoutDialog()
        }
    }

    override fun onBiographyChange(biography: String) {
        this.biography = biography
    }

    override fun onGenderChange(gender: Gender) {
        this.gender = gender
    }

    override fun onResume() {
        view.showVipCover(!isVip())
    }
}
