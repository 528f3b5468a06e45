/*
 * Hosts ShowSelectedImagesFragment, built from the Args in the launching intent, and returns the
 * images the fragment reports as an OK result. The fragment is looked up by its class-name tag,
 * both to avoid adding a second copy after recreation and to forward activity results to it.
 */
package jp.bralevio.android.core.post

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import app.navigation.argsFromIntent
import app.navigation.attachArgs
import app.navigation.putArgsToIntent

import jp.bralevio.android.core.IdRes
import jp.bralevio.android.core.LayoutRes
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.base.BaseActivity

class ShowSelectedImagesActivity: BaseActivity(), ShowSelectedImagesFragment.ImagesSelectedListener {
    private fun createFragment() = ShowSelectedImagesFragment().attachArgs(intent.argsFromIntent<ShowSelectedImagesFragment.Args>())

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that arrive without a data intent are not forwarded to the fragment.
        if (data != null) {
            val fragment = supportFragmentManager.findFragmentByTag(ShowSelectedImagesFragment::class.java.name)
            fragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(LayoutRes.activityShowSelectedImages)
        setTitle(StringRes.selectedImagesTitle)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val fm = supportFragmentManager
        val containerId = IdRes.fragmentContainer
        val currentFragment = fm.findFragmentByTag(ShowSelectedImagesFragment::class.java.name)
        // After recreation the restored fragment is already present under the tag, so a new one is
        // added only on first launch.
        if (currentFragment !is ShowSelectedImagesFragment) {
            fm.beginTransaction()
                    .add(containerId, createFragment(), ShowSelectedImagesFragment::class.java.name)
                    .commit()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // The Up button is handled as a Back press.
        onBackPressed()
        return false
    }

    override fun onImagesSelected(viewModels: List<ImageViewModel>) {
        // The selected view models travel back as Args in the result intent, and then the activity
        // finishes.
        setResult(Activity.RESULT_OK, Intent().putArgsToIntent(ShowSelectedImagesFragment.Args(viewModels)))
        finish()
    }
}
