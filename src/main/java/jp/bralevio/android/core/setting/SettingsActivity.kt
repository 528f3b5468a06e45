/*
 * Shows the settings screen as a RecyclerView whose rows come from an injected SettingsItemSource.
 * The activity implements SettingsView so that source can call back into it. The source receives
 * this activity and the IdCardCheckPresenter as injection parameters. The row list is reloaded in
 * every onResume, so changes made on other screens show up on return. The adapter is built with
 * four view holder types for the rows.
 */
package jp.bralevio.android.core.setting

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.base.BaseActivity
import jp.bralevio.android.core.idcardcheck.IdCardCheckPresenter
import jp.bralevio.android.core.model.InquiryCategory
import jp.bralevio.android.core.report.ReportInquiryActivity
import jp.bralevio.android.core.setting.viewholder.InflatedItemViewHolder
import jp.bralevio.android.core.setting.viewholder.SettingItemViewHolder
import jp.bralevio.android.core.setting.viewholder.SwitchItemViewHolder
import jp.bralevio.android.core.setting.viewholder.TextItemViewHolder
import jp.bralevio.common.view.GridDividerDecoration
import jp.bralevio.common.view.MultiBindingAdapter
import jp.bralevio.common.view.applyValueTo
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class SettingsActivity : BaseActivity(), SettingsView {

  private val idCardCheck: IdCardCheckPresenter by inject { parametersOf(this) }

  /**
   * Lazy injection; its parameters read idCardCheck, so that presenter is resolved first.
   */
  private val viewModel: SettingsItemSource by inject { parametersOf(this, idCardCheck) }

  private val adapter = MultiBindingAdapter(
      ::TextItemViewHolder,
      ::SwitchItemViewHolder,
      ::SettingItemViewHolder,
      ::InflatedItemViewHolder
  )

  override fun onCreate(bundle: Bundle?) {
    super.onCreate(bundle)
    setContentView(RecyclerView(this).apply {
      adapter = this@SettingsActivity.adapter
      layoutManager = LinearLayoutManager(context)
      addItemDecoration(GridDividerDecoration(ColorRes.divider, 1f))
      setHasFixedSize(true)
    })
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    setTitle(StringRes.settings)
  }

  override fun onResume() {
    super.onResume()
    // Runs on each return to the screen, so row values are read again.
    refresh3()
  }

  override fun applyLanguage() = delegate.applyValueTo(preferences.darkThemeMode)

  override fun close() = finish()

  override fun refresh3() {
    // Replaces the whole row list with whatever the source returns at this moment.
    adapter.items = viewModel.items
  }

  override fun showTopicDialog() {
    // The dialog labels are built in this array's order, so a clicked index maps back to the same
    // topic; e.g. index 0 opens the inquiry screen with topics[0].
    val topics = InquiryCategory.values()
    AlertDialog.Builder(this).setTitle(StringRes.inquiry_topic).setItems(
        topics.map { getString(it.resId) }.toTypedArray()
    ) { _, index -> ReportInquiryActivity.start(this, topics[index]) }.show()
  }

  /**
   * Hands this activity to the presenter for the ID card status check.
   */
  override fun checkIdCard() = idCardCheck.checkStatus(this)
}
