/*
 * Shows the chat settings screen as a RecyclerView built in code and fed by a MultiBindingAdapter
 * that binds checkable rows, text items and setting items. A ChatListLifecycle, injected with this
 * fragment and an IdCardCheckPresenter, is told when the view is ready. Rows then arrive through
 * showItems, and an ID card check starts through verifyIdCard.
 */
package jp.bralevio.android.core.chat.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.base.BaseFragment
import jp.bralevio.android.core.common.items.CheckableRowHolder
import jp.bralevio.android.core.idcardcheck.IdCardCheckPresenter
import jp.bralevio.android.core.setting.viewholder.SettingItemViewHolder
import jp.bralevio.common.view.GridDividerDecoration
import jp.bralevio.common.view.MultiBindingAdapter
import jp.bralevio.common.view.TextItemBinder
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

internal class ChatListFragment: BaseFragment(), ChatListView {
    /**
     * Koin's inject is lazy, so idCardChecker is read only on first use and the order of these
     * declarations does not matter.
     */
    private val lifecycleListener by inject<ChatListLifecycle> { parametersOf(this, idCardChecker) }
    private val idCardChecker: IdCardCheckPresenter by inject { parametersOf(this) }

    private val adapter = MultiBindingAdapter(
        ::CheckableRowHolder, ::TextItemBinder, ::SettingItemViewHolder,
    ).apply {
        // Stable ids let the RecyclerView match rows across updates of adapter.items.
        setHasStableIds(true)
    }

    override fun showItems(items: List<Any>) {
        adapter.items = items
    }

    override fun verifyIdCard() {
        idCardChecker.checkStatus(requireActivity())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // There is no layout file: the list uses a vertical linear layout, a 1f divider in
        // ColorRes.divider, and a fixed size.
        return RecyclerView(requireContext()).apply {
            adapter = this@ChatListFragment.adapter
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(GridDividerDecoration(ColorRes.divider, 1f))
            setHasFixedSize(true)
        }
    }

    override fun onPause() {
        super.onPause()
        // The lifecycle hears onPause only when the activity is finishing, not on every pause such
        // as moving to the background.
        if (requireActivity().isFinishing) {
            lifecycleListener.onPause()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title is set first, then the lifecycle is told the view is ready so it can push
        // rows.
        requireActivity().setTitle(StringRes.chatSettings)
        lifecycleListener.onViewReady()
    }
}
