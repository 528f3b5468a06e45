/*
 * Hosts AccountInputFragment for a mode read from the launching intent's args. The mode sets the
 * toolbar title, the save item's label and whether that item starts enabled. The save item
 * forwards clicks to the fragment, found by the tag "fragment". The fragment calls back through
 * setSaveEnabled to toggle the item and through onSaveFinish to close the screen.
 */
package jp.bralevio.android.core.setting.login

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import app.navigation.argsFromIntent
import app.navigation.attachArgs
import jp.bralevio.android.core.RId
import jp.bralevio.android.core.RLayout
import jp.bralevio.android.core.RStr
import jp.bralevio.android.core.base.BaseActivity
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.setMenuItemClickAction

class AccountInputActivity : BaseActivity(), AccountInputFragment.Callbacks {

    /**
     * Read from the intent on first use, which is the title set in onCreate.
     */
    private val mode: AccountInputFragment.Mode by lazyNone {
        val input = intent.argsFromIntent<AccountInputFragment.Args>()
        input.mode
    }

    private var saveMenuItem: MenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(RLayout.activityAccountInput)
        if (supportActionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setTitle(mode.labelResId)
            // This runs only on the first onCreate, so after recreation the restored fragment is
            // kept.
            if (savedInstanceState == null) supportFragmentManager.beginTransaction().let {
                it.replace(RId.fragmentContainer, AccountInputFragment().attachArgs(AccountInputFragment.Args(mode)), "fragment")
                it.commit()
            }
        } else {
            // Without an action bar, the activity closes before any fragment is added.
            finish()
        }
    }

    private fun save() {
        (supportFragmentManager.findFragmentByTag("fragment") as? AccountInputFragment)?.onSaveClicked()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(RStr.save).let { item ->
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            item.setMenuItemClickAction { save() }
            item.setTitle(
                    when (mode) {
                        AccountInputFragment.Mode.LOGIN_EMAIL -> RStr.login
                        AccountInputFragment.Mode.SAVE_EMAIL -> RStr.saveEmail
                        AccountInputFragment.Mode.FORGOT_PASSWORD -> RStr.send
                        AccountInputFragment.Mode.UPDATE_EMAIL,
                        AccountInputFragment.Mode.UPDATE_ID,
                        AccountInputFragment.Mode.UPDATE_PASSWORD -> RStr.save
                    })
            // Only FORGOT_PASSWORD starts enabled. Other modes wait for the fragment to call
            // setSaveEnabled.
            item.isEnabled = mode == AccountInputFragment.Mode.FORGOT_PASSWORD
            saveMenuItem = item
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun setSaveEnabled(isEnabled: Boolean) {
        // Calls made before the menu is created do nothing, because saveMenuItem is still null.
        saveMenuItem?.isEnabled = isEnabled
    }

    override fun onSaveFinish() {
        finish()
    }
}
