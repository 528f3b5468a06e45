/*
 * Lets the user pick one region from a fixed list, then stores it and moves on to the main screen.
 * onCreate builds a RecyclerView whose adapter reads selectedRegion through a lambda and reports
 * clicks to selectRegion. selectRegion rebinds every row and rebuilds the options menu, so the
 * Done item becomes enabled once a choice exists. Done then saves the choice through RegionSaver,
 * opens main and finishes.
 */
package jp.bralevio.android.core.region

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.lists.insertItemAt
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.RegionPreferences
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.base.BaseActivity
import jp.bralevio.android.core.model.Language
import jp.bralevio.common.view.GridDividerDecoration
import jp.bralevio.common.view.onMenuItemClickDebounced
import org.koin.android.ext.android.inject

class SelectRegionActivity : BaseActivity() {
    private val regionSaver: RegionSaver by inject()
    private val regionPreferences: RegionPreferences by inject()

    private lateinit var adapter: RegionAdapter
    private var selectedRegion: Language? = null

    private fun selectRegion(region: Language) {
        selectedRegion = region
        // Every row is rebound because the previously checked row is not tracked; each bind reads
        // selectedRegion again.
        adapter.notifyItemRangeChanged(0, adapter.itemCount)
        // Makes onCreateOptionsMenu run again so Done's enabled state follows the selection.
        invalidateOptionsMenu()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

            // The warning string becomes a non-Language item, so the adapter shows it as a plain
            // text row.
            adapter = RegionAdapter(regions.insertItemAt(getString(StringRes.core_region_select_warning))
                    , { region -> selectedRegion == region }
                    , this@SelectRegionActivity::selectRegion
            ).also { this@SelectRegionActivity.adapter = it }

            addItemDecoration(object : GridDividerDecoration(ColorRes.core_divider, 1f, 8f, 8f) {
                // The last two rows are drawn without a divider
                override fun hasDivider(position: Int): Boolean = position < this@SelectRegionActivity.adapter.itemCount - 2
            })
        })

        supportActionBar!!.title = getString(StringRes.core_region_select_title)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        menu.add(StringRes.core_done).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            // Done stays disabled until a region is picked, which keeps the non-null assertion
            // below from failing.
            isEnabled = selectedRegion != null

            onMenuItemClickDebounced {
                regionSaver.saveRegion(regionPreferences, selectedRegion!!)
                navigator.openMain()
                finish()
            }
        }
        return true
    }

    /**
     * This initializer runs when the activity is constructed, before onCreate reads it, so its
     * place after onCreate in the class does not matter.
     */
    private val regions: List<Language> = listOf(
            Language.JAPAN,
            Language.THAILAND,
            Language.CHINA,
            Language.INDONESIA,
            Language.MALAYSIA,
            Language.RUSSIA,
            Language.OTHER
    )
}
