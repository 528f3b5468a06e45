/*
 * Shows a fixed, scrolling list of eight title and summary string pairs and sets the activity
 * title. The view is a RecyclerView built in code rather than inflated from a layout. It uses one
 * adapter that renders each LabelPair through LabelAdapter, and onViewCreated fills that adapter
 * once the view exists.
 */
package jp.bralevio.android.core.intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.base.BaseFragment
import jp.bralevio.common.view.MultiBindingAdapter

class IntroFragment : BaseFragment() {
  /**
   * The fragment holds the adapter, so it outlives each view, and onViewCreated assigns its items
   * again every time the view is recreated.
   */
  private val adapter = MultiBindingAdapter({ LabelAdapter() })

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ): View {
    return RecyclerView(requireContext()).apply {
      adapter = this@IntroFragment.adapter
      layoutManager = LinearLayoutManager(context)
      // The RecyclerView's own size does not depend on the adapter's contents, so item changes
      // need not trigger a relayout of the list itself.
      setHasFixedSize(true)
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    requireActivity().setTitle(StringRes.core_intro_title)
    adapter.items = buildItems()
  }

  private fun buildItems(): List<LabelPair> = listOf(
    LabelPair(StringRes.core_intro_item1_title, StringRes.core_intro_item1_summary),
    LabelPair(StringRes.core_intro_item2_title, StringRes.core_intro_item2_summary),
    LabelPair(StringRes.core_intro_item3_title, StringRes.core_intro_item3_summary),
    LabelPair(StringRes.core_intro_item4_title, StringRes.core_intro_item4_summary),
    LabelPair(StringRes.core_intro_item5_title, StringRes.core_intro_item5_summary),
    LabelPair(StringRes.core_intro_item6_title, StringRes.core_intro_item6_summary),
    LabelPair(StringRes.core_intro_item7_title, StringRes.core_intro_item7_summary),
    LabelPair(StringRes.core_intro_item8_title, StringRes.core_intro_item8_summary)
  )
}
