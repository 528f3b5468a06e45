/*
 * Hosts the follow-requests list as a single fragment in a screen with a title and an up button.
 * On recreation the fragment manager restores the existing fragment by its class-name tag, so a
 * second copy is never added.
 */
package jp.bralevio.android.core.followrequest

import android.os.Bundle
import jp.bralevio.android.core.R
import jp.bralevio.android.core.base.BaseActivity

class FollowRequestsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_follow_requests)
        setTitle(R.string.follow_requests_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Add the fragment only if it is not already attached under its tag
        supportFragmentManager.findFragmentByTag(FollowRequestsFragment::class.java.name) as? FollowRequestsFragment
            ?: supportFragmentManager
                .beginTransaction()
                .add(
                    R.id.fragment_container, FollowRequestsFragment(),
                    FollowRequestsFragment::class.java.name
                )
                .commit()
    }
}
