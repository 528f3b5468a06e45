/*
 * Shows the call timelines as two pager tabs, all and following, each page a TimelineFragment set
 * up with its TimelineType. The tabs list drives the adapter's count, titles and pages by
 * position, and onViewCreated sets the activity title and selects the tab index passed in Args.
 */
package jp.bralevio.android.core.timeline

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.fragment.app.Fragment
import app.navigation.argsFromBundle
import app.navigation.attachArgs
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.base.CachedFragmentPagerAdapter
import jp.bralevio.android.core.base.TabFragment
import kotlinx.android.parcel.Parcelize

class CallTimelineTabFragment: TabFragment() {

  @Parcelize
  class Args(val tabIndex: Int) : Parcelable

  private val tabs = listOf(
      StringRes.tabCallAll to TimelineType.CallAll,
      StringRes.tabCallFollowing to TimelineType.CallFollowing
  )

  /**
   * Each read of this property builds a new adapter object; it uses the child fragment manager, so
   * this fragment owns the pages.
   */
  override val pagerAdapter: CachedFragmentPagerAdapter
    get() = object : CachedFragmentPagerAdapter(childFragmentManager) {
      override fun getCount(): Int {
        return tabs.size
      }

      override fun getPageTitle(position: Int): CharSequence {
        return getString(tabs[position].first)
      }

      override fun getItem(position: Int): Fragment {
        return TimelineFragment().attachArgs(TimelineFragment.Args(tabs[position].second))
      }
    }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    requireActivity().setTitle(StringRes.titleCallTimeline)
    selectTab(requireArguments().argsFromBundle<Args>().tabIndex)
  }
}
