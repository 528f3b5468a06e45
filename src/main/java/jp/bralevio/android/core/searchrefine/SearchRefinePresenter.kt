/*
 * Holds the logic of the search refine dialog. loadPreferences fills the view from the last saved
 * search conditions and shows or hides the gender and place sections. The click handlers react to
 * place picking and searching, and slider start and stop bracket a drag for analytics. A search
 * saves the view's values, logs a search event, records a reward cause, notifies the user
 * interactor and closes the view. The disposables field keeps the place picker subscription until
 * the view is destroyed.
 */
package jp.bralevio.android.core.searchrefine

import android.content.res.Resources
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.ads.AdManager
import jp.bralevio.android.core.ads.RewardCause
import jp.bralevio.android.core.analytics.AnalyticsEvent
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.profile.PrefectureProvider

class SearchRefinePresenter(
    private val view: SearchRefineView,
    private val resources: Resources,
    private val corePreferences: CorePreferences,
    private val userInteractor: UserInteractor,
    private val prefectureSource: PrefectureProvider,
    private val featureConfig: FeatureConfig,
    private val adsManager: AdManager,
    private val appAnalytics: AnalyticsTracker
) {
    private val disposables = io.reactivex.disposables.CompositeDisposable()
    /**
     * Range saved on touch down and reset to null at drag stop.
     */
    private var ageRange: Pair<Int, Int>? = null

    fun onViewDestroyed() {
        disposables.clear()
    }

    fun updateAgeText() {
        view.showAgeRange()
    }

    fun trackCancel() {
        appAnalytics.logEventName("search_refine_cancel")
    }

    fun onPlaceSpinnerClick() {
        // Copies the names so the "any place" entry can be put at index 0 without changing the
        // provider's list.
        val placeChoices: MutableList<String> = ArrayList(prefectureSource.getPrefectureNames())
        placeChoices.add(0, resources.getString(StringRes.ANY_PLACE))

        // Read before the picker opens so only a real change is logged; a cancelled picker
        // completes without emitting and leaves place as it was.
        val prevPlace = view.place
        disposables.add(view.pickPlace(placeChoices)
                .subscribe { place: String ->
                    view.place = place
                    if (prevPlace != place) {
                        appAnalytics.logEventName("search_place_changed")
                    }
                })
    }

    fun onSearchButtonClick() {
        corePreferences.lastSearchConditionsGender = view.gender
        corePreferences.lastSearchConditionsFromAge = view.minAge
        corePreferences.lastSearchConditionsToAge = view.maxAge
        // The "any place" label is saved as an empty string.
        corePreferences.lastSearchConditionsPlace = normalizePlace(view.place)

        // Unlike the saved preference, the event gets the shown place text, including the "any
        // place" label.
        appAnalytics.logEvent(AnalyticsEvent.search("",
                "",
                view.gender.code,
                view.minAge,
                view.maxAge,
                view.place,
                false,
                false))

        adsManager.recordRewardCause(RewardCause.USER_SEARCH)
        userInteractor.notifySearch()
        view.close()
    }

    fun onAgeSliderStart() {
        ageRange = Pair(view.minAge, view.maxAge)
    }

    fun onAgeSliderStop() {
        // Example: a drag starting at 20–40 and ending at 20–45 logs once, while ending back at
        // 20–40 logs nothing.
        if (hasAgeChanged(view.minAge, view.maxAge)) {
            appAnalytics.logEventName("search_age_changed")
        }
        ageRange = null
    }

    private fun hasAgeChanged(newMinAge: Int, newMaxAge: Int): Boolean {
        // With no saved range, as when stop comes without a recorded start, this reports no
        // change.
        ageRange?.run {
            return newMinAge != first || newMaxAge != second
        }
        return false
    }

    fun loadPreferences() {
        view.gender = corePreferences.lastSearchConditionsGender
        view.minAge = corePreferences.lastSearchConditionsFromAge
        view.maxAge = corePreferences.lastSearchConditionsToAge
        view.place = corePreferences.lastSearchConditionsPlace
        view.setGenderVisible(featureConfig.isGenderSearchEnabled)
        // The place row is hidden when the provider has no prefecture names, since the picker
        // would then offer only "any place".
        view.setPlaceVisible(prefectureSource.getPrefectureNames().isNotEmpty())
    }

    private fun normalizePlace(place: String): String {
        return if (place == resources.getString(StringRes.ANY_PLACE)) "" else place
    }
}
