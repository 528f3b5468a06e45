/*
 * Lets the user pick a language from settings.supportedLanguages in a radio-style list and apply
 * it from an action-bar item. selectedLanguage holds the pending choice, copied from the saved
 * language in onCreate. Each row click updates it, rebinds the list so only the matching row is
 * checked, and re-checks whether the apply item should be enabled. Pressing the apply item passes
 * the pending choice to changeSupportLanguage.
 */
package jp.bralevio.android.core.setting

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.base.BaseActivity
import jp.bralevio.android.core.binding.RadioButtonBinding
import jp.bralevio.android.core.binding.RecyclerViewBinding
import app.navigation.AppLocale
import app.navigation.SupportLanguage
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.GridDividerDecoration
import jp.bralevio.common.view.MultiBindingAdapter
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.setMenuItemClickAction
import org.koin.android.ext.android.inject

class LanguageSettingsActivity : BaseActivity() {

  private val settings: AppLocale by inject()

  private val binding by lazyNone { RecyclerViewBinding.inflate(layoutInflater) }

  /**
   * Kept so updateMenuItem can toggle it; it stays null until onCreateOptionsMenu, and
   * updateMenuItem skips it while null.
   */
  private var languageMenuItem: MenuItem? = null

  /**
   * Pending, unapplied choice; AUTO only until onCreate copies the saved language.
   */
  private var selectedLanguage: SupportLanguage = SupportLanguage.AUTO

  override fun onCreate(bundle: Bundle?) {
    super.onCreate(bundle)
    setContentView(binding.root)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    setTitle(StringRes.language_settings)
    selectedLanguage = settings.selectedLanguage
    setupList()
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    super.onCreateOptionsMenu(menu)
    menu.add(StringRes.apply_language).apply {
      setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
      setMenuItemClickAction { changeSupportLanguage(selectedLanguage) }
      languageMenuItem = this
      // Sets the starting state; before any click the choice equals the saved language, so the
      // item starts disabled.
      updateMenuItem()
    }
    return true
  }

  private fun setupList() {
    with (binding.list) {
      layoutManager = LinearLayoutManager(context)
      setHasFixedSize(true)
      addItemDecoration(GridDividerDecoration(ColorRes.divider, 1f))
      // The selection lambda reads selectedLanguage when each row binds, so rows show the latest
      // choice after a rebind.
      adapter = MultiBindingAdapter({ LanguageListAdapter(::onLanguageClick) { it == selectedLanguage } }).apply {
        items = settings.supportedLanguages
      }
    }
  }

  // The apply item is only enabled while the choice differs from the saved language.
  private fun updateMenuItem() {
    languageMenuItem?.isEnabled = selectedLanguage != settings.selectedLanguage
  }

  private fun onLanguageClick(item: SupportLanguage) {
    selectedLanguage = item
    // The whole list is rebound because both the previously checked row and the newly clicked row
    // change.
    binding.list.adapter?.notifyDataSetChanged()
    updateMenuItem()
  }

  private class LanguageListAdapter(
      private val onItemClick: (SupportLanguage) -> Unit,
      private val isItemSelected: (SupportLanguage) -> Boolean
  ) : BindingHolder<SupportLanguage>() {

    override val binding: RadioButtonBinding by lazyNone {
      RadioButtonBinding.inflate(inflater, parent, false)
    }

    override fun bindItem(item: SupportLanguage) = with (binding.radioButton) {
      val locale = item.locale
      // Checked state comes from the activity's lambda, not from the holder.
      isChecked = isItemSelected(item)
      // A null locale gets the "auto" label; otherwise the language is named in its own locale,
      // e.g. a German locale shows "Deutsch".
      text = locale?.getDisplayLanguage(locale) ?: resources.getString(StringRes.language_auto)
    }

    override fun isForItem(item: Any) = item is SupportLanguage

    override fun onAttached() {
      binding.root.setItemClickListener(onItemClick)
    }
  }
}
