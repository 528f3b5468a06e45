/*
 * Shows the inquiry menu as a RecyclerView built in code, whose rows come from its presenter. The
 * presenter is injected with this fragment as its view and is told on every resume. It supplies
 * rows through showItems, which replaces the adapter's items. It can also request the topic
 * dialog, where the chosen category launches the report inquiry screen.
 */
package jp.bralevio.android.core.settingsmenu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.base.BaseFragment
import jp.bralevio.android.core.common.items.CheckableRowHolder
import jp.bralevio.android.core.model.InquiryCategory
import jp.bralevio.android.core.report.ReportInquiryActivity
import jp.bralevio.android.core.setting.viewholder.InflatedItemViewHolder
import jp.bralevio.android.core.setting.viewholder.SettingItemViewHolder
import jp.bralevio.android.core.setting.viewholder.TextItemViewHolder
import jp.bralevio.common.view.GridDividerDecoration
import jp.bralevio.common.view.MultiBindingAdapter
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class InquiryFragment : BaseFragment(), InquiryView {

    /**
     * Resolved lazily by Koin on first access, receiving this fragment as the view parameter.
     */
    private val presenter: InquiryPresenter by inject { parametersOf(this) }

    /**
     * A single adapter kept for the fragment's life; the factories list the row holder types it
     * can bind.
     */
    private val adapter = MultiBindingAdapter(
        ::TextItemViewHolder,
        ::SettingItemViewHolder,
        ::CheckableRowHolder,
        ::InflatedItemViewHolder
    )

    override fun showTopicDialog() {
        val context = requireContext()
        val topics = InquiryCategory.values()
        AlertDialog.Builder(context)
            .setTitle(StringRes.inquiryTopicTitle)
            .setItems(Array(topics.size) { getString(topics[it].resId) }) { _, i ->
                ReportInquiryActivity.start(context, topics[i])
            }
            .show()
    }

    override fun showItems(items: List<Any>) {
        adapter.items = items
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = RecyclerView(requireContext()).apply {
        this.adapter = this@InquiryFragment.adapter
        layoutManager = LinearLayoutManager(context)
        addItemDecoration(GridDividerDecoration(ColorRes.divider, 1f))
        // Tells RecyclerView that adapter changes never change its own size, so it can skip
        // re-measuring itself.
        setHasFixedSize(true)
    }

    override fun onResume() {
        super.onResume()
        // Lets the presenter reload rows each time the screen returns to the foreground.
        presenter.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().setTitle(StringRes.inquiryTitle)
    }
}
