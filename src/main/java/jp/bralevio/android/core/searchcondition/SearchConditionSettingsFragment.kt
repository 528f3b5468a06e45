/*
 * Android fragment that draws the filter panel from FilterPanelBinding and implements
 * SearchConditionView by writing directly to its widgets. It builds its presenter lazily and wires
 * each widget event to a presenter callback in bindEvents. It then calls presenter.onViewCreated
 * so the stored conditions fill the widgets. The options menu adds a search action that ends in
 * presenter.onSearchClick, which finishes the hosting activity through dismiss. onResume forwards
 * to the presenter so the VIP covers follow the current user's status.
 */
package jp.bralevio.android.core.searchcondition

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.core.view.isVisible

import com.jakewharton.rxbinding3.widget.textChanges

import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.animation.GenderSelectionStyle
import jp.bralevio.android.core.base.BaseFragment
import jp.bralevio.android.core.custom.GenderSelectable
import jp.bralevio.android.core.binding.FilterPanelBinding
import jp.bralevio.android.core.model.Gender

import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.onMenuItemClickDebounced
import jp.bralevio.common.view.setClickAction

import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

class SearchConditionSettingsFragment : BaseFragment(), SearchConditionView {
    /**
     * Created on first access. Bound references such as presenter::onSearchClick in
     * onCreateOptionsMenu and bindEvents evaluate their receiver immediately, so whichever of
     * these runs first constructs the presenter.
     */
    private val presenter by lazyNone {
        SearchConditionPresenterImpl(
            this, userInteractor = get(), adsManager = get(), prefectureSource = get(),
            corePreferences = get(), featureConfig = get(), appAnalytics = get()
        )
    }

    private val genderManager: GenderSelectionStyle by inject()
    /**
     * The style object builds the gender widget for layoutGenderSelection, and bindEvents later
     * adds it to that layout as a View.
     */
    private val genderView by lazyNone {
        genderManager.createGenderView(binding.layoutGenderSelection) as GenderSelectable
    }

    private val binding by bindingDelegate { inflater, container ->
        FilterPanelBinding.inflate(inflater, container, false)
    }

    override fun showNickname(nickname: String) {
        binding.editNickname.setText(nickname)
    }

    override fun setRecentlyCreated(value: Boolean) {
        binding.switchRecentlyCreated.isChecked = value
    }

    override fun setNoRecentPenalty(value: Boolean) {
        binding.switchNoRecentPenalty.isChecked = value
    }

    override fun showPlace(place: String) {
        binding.textPlace.text = place
    }

    /**
     * showVip toggles both VIP covers, not a separate view.
     */
    override fun showSearchOptions(showVip: Boolean, showSex: Boolean, showPrefecture: Boolean) = with(binding) {
        showVipCover(showVip)
        groupGender.isVisible = showSex
        groupPlace.isVisible = showPrefecture
    }

    override fun showAgeRange(ageFrom: Int, ageTo: Int) {
        binding.textAgeRange.text = getString(StringRes.searchConditionAgeRange, ageFrom, ageTo)
    }

    override fun setAgeRange(ageFrom: Int, ageTo: Int) {
        with(binding) {
            // Thumb 0 holds the lower age and thumb 1 the upper one.
            sliderAge.getThumb(0).setValue(ageFrom)
            sliderAge.getThumb(1).setValue(ageTo)
        }
    }

    override fun showBiography(biography: String) {
        binding.editBiography.setText(biography)
    }

    override fun showGender(gender: Gender) {
        genderView.selectedGender = gender
    }

    override fun showVipCover(visible: Boolean) {
        binding.viewNicknameVipCover.isVisible = visible
        binding.viewBiographyVipCover.isVisible = visible
    }

    /**
     * Finishes the whole hosting activity rather than removing only this fragment.
     */
    override fun dismiss() {
        requireActivity().finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Added in code rather than from a menu resource and always shown in the action bar;
        // setHasOptionsMenu in onCreate is what makes this callback run.
        menu.add(StringRes.search).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            onMenuItemClickDebounced(presenter::onSearchClick)
        }
    }

    override fun onResume() {
        super.onResume()

        presenter.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireActivity().setTitle(StringRes.searchConditionSettingsTitle)

        bindEvents()
        // Events are bound before the presenter fills the widgets. skipInitialValue drops only the
        // value present when each text subscription starts, so the setText calls in showNickname
        // and showBiography still emit and echo the same text back to the presenter.
        presenter.onViewCreated()
    }

    private fun bindEvents() = with(binding) {
        viewNicknameVipCover.setClickAction(presenter::onNicknameVipCoverClick)
        viewBiographyVipCover.setClickAction(presenter::onBiographyVipCoverClick)

        addDisposable(editNickname.textChanges().skipInitialValue()
            .map(CharSequence::toString)
            .subscribe(presenter::onNicknameChange)
        )

        addDisposable(editBiography.textChanges().skipInitialValue()
            .map(CharSequence::toString)
            .subscribe(presenter::onBiographyChange)
        )

        layoutGenderSelection.addView(genderView as View)
        genderView.setOnSelectedGenderChanged(presenter::onGenderChange)

        // Ages range from 18 to 80, and any thumb movement reports both thumb values. For example,
        // moving the lower thumb to 25 with the upper at 40 calls onAgeRangeChange(25, 40).
        sliderAge.run {
            setMin(18)
            setMax(80)
            setOnThumbValueChangeListener { _, _, _, _ ->
                presenter.onAgeRangeChange(
                    sliderAge.getThumb(0).value,
                    sliderAge.getThumb(1).value
                )
            }
        }

        textPlace.setClickAction(presenter::onPlaceClick)
        layoutNoRecentPenaltyTitle.setClickAction(presenter::onNoRecentPenaltyClick)
        layoutRecentlyCreatedTitle.setClickAction(presenter::onRecentlyCreatedClick)
    }
}
