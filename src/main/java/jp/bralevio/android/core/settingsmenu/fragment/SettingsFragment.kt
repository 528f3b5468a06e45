/*
 * Shows the app-info settings as a bare RecyclerView with dividers. onCreateView builds the list
 * around an adapter held by the fragment. onViewCreated then sets the activity title and fills
 * that adapter from buildSettingItems. Each row except the news row logs an event name through
 * coreViewModel before handing off to the navigator.
 */
package jp.bralevio.android.core.settingsmenu.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.bralevio.android.core.AppConfig
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.base.BaseFragment
import jp.bralevio.android.core.setting.SettingItem
import jp.bralevio.android.core.setting.viewholder.SettingItemViewHolder
import jp.bralevio.common.view.GridDividerDecoration
import jp.bralevio.common.view.MultiBindingAdapter
import org.koin.android.ext.android.inject

internal class SettingsFragment : BaseFragment() {

    /**
     * Resolved lazily by Koin on first access: preferences when the rows are built, interactor
     * only when the share row is tapped.
     */
    private val interactor: AppConfig by inject()
    private val preferences: CorePreferences by inject()

    /**
     * Created with the fragment, so a recreated view reuses this adapter and gets fresh items in
     * onViewCreated.
     */
    private val adapter = MultiBindingAdapter(::SettingItemViewHolder)

    private fun buildSettingItems(): List<SettingItem> {

        // A missing news URL becomes empty, and the takeIf below then leaves the news row out.
        val newsUrl = preferences.newsUrl ?: ""

        return listOfNotNull(
                SettingItem(getString(StringRes.core_setting_news), isEnabled = true) { navigator.openWeb(newsUrl) }.takeIf { newsUrl.isNotEmpty() },
                SettingItem(getString(StringRes.common_terms_of_use), isEnabled = true) {
                    coreViewModel.logEventName("setting_toc_click")
                    navigator.goTermsOfUse()
                },
                SettingItem(getString(StringRes.common_privacy_policy), isEnabled = true) {
                    coreViewModel.logEventName("setting_privacy_policy_click")
                    navigator.goPrivacyPolicy()
                },
                SettingItem(getString(StringRes.core_setting_review_app), isEnabled = true) {
                    coreViewModel.logEventName("setting_app_review_click")
                    navigator.goAppInStore()
                },
                SettingItem(getString(StringRes.core_setting_share_app, getString(StringRes.core_app_name)), isEnabled = true) {
                    coreViewModel.logEventName("setting_share_click")
                    // Passes the sharing URL, read at tap time, to navigator.review.
                    navigator.review(interactor.appSharingUrl)
                })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        return RecyclerView(requireContext()).also { view ->
            view.adapter = adapter
            view.layoutManager = LinearLayoutManager(view.context)
            view.addItemDecoration(GridDividerDecoration(ColorRes.divider, 1f))
            // Declares that the list's own size does not change with its contents, so item changes
            // need not relayout the parent.
            view.setHasFixedSize(true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireActivity().setTitle(StringRes.core_setting_app_info)

        // Items are rebuilt on every view creation, so a changed news URL shows up the next time
        // the view is created.
        adapter.items = buildSettingItems()
    }
}
