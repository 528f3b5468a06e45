/*
 * Shows a settings list with a language row and a dark-theme row. Each row pairs a title with a
 * function giving its current value and a click action. Rows are rebuilt from CorePreferences when
 * the view is created and after a theme choice. The language row logs an event and opens language
 * settings. The theme row opens a dialog with one entry per NightMode. Picking an entry stores it,
 * applies it through the activity's delegate, then rebuilds the rows.
 */
package jp.bralevio.android.core.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.navigation.dialog.ActionItem
import app.navigation.dialog.PositionedItem
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.R
import jp.bralevio.android.core.base.BaseActivity
import jp.bralevio.android.core.base.BaseFragment
import jp.bralevio.android.core.setting.SettingItem
import jp.bralevio.android.core.setting.viewholder.SettingItemViewHolder
import jp.bralevio.common.view.GridDividerDecoration
import jp.bralevio.common.view.MultiBindingAdapter
import jp.bralevio.common.view.NightMode
import jp.bralevio.common.view.applyValueTo
import org.koin.android.ext.android.inject

class SettingsFragment : BaseFragment() {
    private val corePreferences: CorePreferences by inject()
    private val adapter = MultiBindingAdapter(
        ::SettingItemViewHolder
    )

    /**
     * Value arguments are functions, not strings, so they read preferences when SettingItem calls
     * them rather than here.
     */
    private fun buildSettingItems(): List<SettingItem> {
        return listOf(
            SettingItem(
                getString(R.string.core_setting_language),
                ::getCurrentSupportLanguageTitle
            ) {
                coreViewModel.logEventName("setting_language_click")
                navigator.openLanguageSettings()
            },
            SettingItem(
                getString(R.string.common_dark_theme),
                { getString(corePreferences.darkThemeMode.labelRes) }
            ) {
                showDarkThemeDialog()
            }
        )
    }

    private fun getCurrentSupportLanguageTitle(): String {
        // The language is named in its own locale, so Locale("fr") gives "français". A null locale
        // falls back to the common_system_default label.
        return corePreferences.language.locale?.run {
            getDisplayLanguage(this)
        } ?: getString(R.string.common_system_default)
    }

    private fun showDarkThemeDialog() {
        dialogs.showListDialogByResource(
            title = R.string.common_dark_theme,
            items = NightMode.values().map { nightMode ->
                PositionedItem(
                    ActionItem(nightMode.labelRes) {
                        corePreferences.darkThemeMode = nightMode
                        (requireActivity() as BaseActivity).delegate.applyValueTo(nightMode)
                        // Rebuilds the rows after the preference is stored, so the theme row's
                        // value shows the new mode.
                        refreshItems()
                    }
                )
            }
        )
    }

    private fun refreshItems() {
        adapter.items = buildSettingItems()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return RecyclerView(requireContext()).apply {
            adapter = this@SettingsFragment.adapter
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(
                GridDividerDecoration(
                    color = R.color.divider,
                    spacing = 1f
                )
            )
            setHasFixedSize(true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().setTitle(R.string.core_setting_title)
        // Fills the adapter only after the RecyclerView is attached, since onCreateView returns
        // before this runs.
        refreshItems()
    }
}
