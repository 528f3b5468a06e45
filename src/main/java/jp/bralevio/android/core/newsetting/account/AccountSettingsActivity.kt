/*
 * Shows the account settings as a list in a RecyclerView built in code, which the presenter fills
 * through setItems. The presenter is injected with this activity as its view and with the ID-card
 * check presenter. It is told about every resume, and it reloads the items after a LINE or Twitter
 * account is linked through the base activity's connect flows.
 */
package jp.bralevio.android.core.newsetting.account

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.base.BaseSNSAuthActivity
import jp.bralevio.android.core.idcardcheck.IdCardCheckPresenter
import jp.bralevio.android.core.setting.viewholder.SettingItemViewHolder
import jp.bralevio.android.core.setting.viewholder.TextItemViewHolder
import jp.bralevio.common.view.GridDividerDecoration
import jp.bralevio.common.view.MultiBindingAdapter
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class AccountSettingsActivity : BaseSNSAuthActivity(), AccountView {

    /**
     * Resolved lazily; the presenter's injection parameters read it, so both use the same
     * instance.
     */
    private val idCardCheck: IdCardCheckPresenter by inject { parametersOf(this) }

    private val presenter: AccountPresenter by inject { parametersOf(this, idCardCheck) }

    private val adapter = MultiBindingAdapter(
        ::TextItemViewHolder,
        ::SettingItemViewHolder
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No layout file is used; the RecyclerView itself is the content view.
        setContentView(RecyclerView(this).apply {
            adapter = this@AccountSettingsActivity.adapter
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(GridDividerDecoration(ColorRes.divider, 1f))
            // Fixed size tells RecyclerView that item changes do not alter its own size, which
            // spares a full relayout.
            setHasFixedSize(true)
        })
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(StringRes.core_setting_account)
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun setItems(items: List<Any?>) {
        // Null entries are removed here, so the presenter may include optional rows as null.
        adapter.items = items.filterNotNull()
    }

    override fun closeScreen() = finish()

    override fun openIdCardCheck() = idCardCheck.checkStatus(this)

    override fun connectAccountWithLine() = connectLine()

    override fun connectAccountWithTwitter() = connectTwitter()

    /**
     * These are callbacks from the base activity's link flows; each one reloads the list so it
     * shows the new link state.
     */
    override fun onLineConnect() = presenter.loadItems()

    override fun onTwitterConnect() = presenter.loadItems()
}
