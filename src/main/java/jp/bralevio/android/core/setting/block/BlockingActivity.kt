/*
 * Hosts the blocked-user list: it sets the layout, the up button and the title, then places a
 * BlockListFragment in the fragment container.
 */
package jp.bralevio.android.core.setting.block

import android.os.Bundle
import jp.bralevio.android.core.IdRes
import jp.bralevio.android.core.LayoutRes
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.base.BaseActivity

internal class BlockingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activityBlocking)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(StringRes.blockingTitle)
        init()
    }

    private fun init() {
        // replace removes any fragment already in the container before adding the new one.
        supportFragmentManager.beginTransaction()
            .replace(IdRes.fragmentContainer, BlockListFragment())
            .commit()
    }
}
