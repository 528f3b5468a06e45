/*
 * Displays pages from a subclass-supplied CachedFragmentPagerAdapter in a pager linked to a
 * TabLayout. onPageReady runs once after the view is set up and again on every tab selection.
 */
package jp.bralevio.android.core.base

import android.os.Bundle
import android.view.View
import com.google.android.material.tabs.TabLayout
import jp.bralevio.android.core.binding.TabPagerBinding

/**
 * タブとViewPagerでページを表示するFragment
 */
abstract class TabFragment : BaseFragment() {

    protected open val binding: TabPagerBinding by bindingDelegate { inflater, container ->
        TabPagerBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.setupTabs()
        onPageReady()
    }

    protected open fun onPageReady() {}

    private fun TabPagerBinding.setupTabs() {
        pager.adapter = pagerAdapter
        // Keeps up to five pages on each side of the current one alive.
        pager.offscreenPageLimit = 5
        tabs.setupWithViewPager(pager)
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
                // 選択済みのタブを再度押した場合、スクロールをトップに移動する
                val adapter = pager.adapter as CachedFragmentPagerAdapter
                // The cast relies on pagerAdapter having been set above; reselecting a tab whose
                // page is not a BaseListFragment does nothing.
                val fragment = adapter.getFragment(tab.position)

                if (fragment is BaseListFragment) {
                    fragment.scrollToTop()
                }
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                pager.setCurrentItem(tab.position, true)
                // Because this runs on every selection, onPageReady overrides must tolerate
                // repeated calls.
                onPageReady()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }
        })
    }

    protected abstract val pagerAdapter: CachedFragmentPagerAdapter

    fun selectTab(position: Int) {
        // Without a view the binding is unavailable, so the call is ignored before onCreateView
        // and after the view is destroyed.
        if (view != null) {
            binding.pager.setCurrentItem(position)
        }
    }
}
