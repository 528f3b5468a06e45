/*
 * Shows an activity list and a footprint list as two tabs in one container, switched from two
 * buttons. Both children are created once and kept. The first tab shown is added; later switches
 * hide the current child and show or add the other. Leftover children are cleared in onCreate, and
 * the starting tab comes from Args in the arguments bundle.
 */
package com.elvinix.partychat.notification

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.navigation.argsFromBundle
import app.navigation.attachArgs
import com.elvinix.partychat.R
import com.elvinix.partychat.databinding.FragmentNotificationBinding
import jp.bralevio.android.core.activitylist.ActivityListFragment
import jp.bralevio.android.core.base.BaseFragment
import jp.bralevio.android.core.notification.footprint.FootprintFragment
import jp.bralevio.common.view.onClickDebounced
import kotlinx.parcelize.Parcelize

class NotificationFragment : BaseFragment() {
    protected val binding: FragmentNotificationBinding by bindingDelegate { inflater, group ->
        FragmentNotificationBinding.inflate(inflater, group, false)
    }
    /**
     * Null until the first tab is shown; replaceChildFragment uses it to choose between adding,
     * hiding and showing, or doing nothing.
     */
    private var currentFragment: Fragment? = null

    private val activityFragment = ActivityListFragment()
    private val footprintFragment = FootprintFragment()
        .attachArgs(FootprintFragment.Args(false))

    @Parcelize
    class Args(
        /** Open footprint screen flag. */
        val openFootprint: Boolean
    ) : Parcelable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // After recreation the framework restores earlier children, but the fields above hold new
        // instances; clearing them first keeps stale copies out of the container.
        removeChildFragments()
    }

    private fun removeChildFragments() {
        val transaction = childFragmentManager.beginTransaction()
        for (fragment in childFragmentManager.fragments) {
            transaction.remove(fragment)
        }
        transaction.commit()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.buttonActivity.onClickDebounced(::showActivityFragment)
        binding.buttonFootprint.onClickDebounced(::showFootprintFragment)
        // Requires arguments carrying Args; openFootprint true selects tab 1, false tab 0.
        showTab(if (requireArguments().argsFromBundle<Args>().openFootprint) 1 else 0)
    }

    fun showTab(tabIndex: Int) {
        // Calls made before onViewCreated, or after the view is gone, do nothing.
        if (view == null) return
        if (tabIndex == 1) {
            showFootprintFragment()
        } else {
            showActivityFragment()
        }
    }

    private fun replaceChildFragment(fm: FragmentManager, containerViewId: Int, fragment: Fragment?) {
        if (fragment == null) return
        if (currentFragment == null) {
            fm.beginTransaction()
                .add(containerViewId, fragment)
                .commit()
            currentFragment = fragment
            return
        } else {
            if (currentFragment == fragment) return
            val transaction = fm.beginTransaction()
            if (fragment.isAdded) {
                transaction
                    .hide(currentFragment!!)
                    .show(fragment)
            } else {
                transaction
                    .hide(currentFragment!!)
                    .add(containerViewId, fragment)
            }
            transaction.commit()
            // The old child's hint is cleared before currentFragment moves, then the new one is
            // marked visible; on the first add neither hint is set, because that path returns
            // early.
            currentFragment?.setUserVisibleHint(false)
        }
        currentFragment = fragment
        fragment.setUserVisibleHint(true)
    }

    private fun showActivityFragment() {
        with (binding) {
            buttonFootprint.setSelected(false)
            buttonActivity.setSelected(true)
            // Tapping the tab that is already selected scrolls its list to the top instead of
            // switching.
            if (currentFragment == activityFragment) {
                activityFragment.scrollToTop()
            } else {
                replaceChildFragment(childFragmentManager, R.id.container, activityFragment)
            }
        }
    }

    private fun showFootprintFragment() {
        with (binding) {
            buttonActivity.setSelected(false)
            buttonFootprint.setSelected(true)
            if (currentFragment == footprintFragment) {
                footprintFragment.scrollToTop()
            } else {
                replaceChildFragment(childFragmentManager, R.id.container, footprintFragment)
            }
        }
    }
}
