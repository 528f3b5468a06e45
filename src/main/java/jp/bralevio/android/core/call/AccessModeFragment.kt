/*
 * Shows a header and two radio rows, open and locked, for a group call's lock setting. Tapping a
 * row sends that row's lock value to GroupCallManager, and only a successful reply updates the
 * local `locked` flag and redraws the list. The adapter marks a row as checked by comparing the
 * row's value with `locked`, so the items never store a checked state. The rows are rebuilt on
 * every resume.
 */
package jp.bralevio.android.core.call

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.navigation.dialog.LabelStyle
import jp.bralevio.android.core.R
import jp.bralevio.android.core.avatar.ProgressTransformer
import jp.bralevio.android.core.base.BaseListFragment
import jp.bralevio.android.core.binding.RefreshListBinding
import jp.bralevio.common.view.GridDividerDecoration
import jp.bralevio.common.view.MultiBindingAdapter
import jp.bralevio.common.view.TextItemBinder
import org.koin.android.ext.android.get

class AccessModeFragment : BaseListFragment() {

    private val viewModel by lazy { get<GroupCallManager>() }
    /**
     * Read once, when the fragment is constructed, which also resolves viewModel; after that it
     * changes only through setLocked.
     */
    private var locked = viewModel.conferenceCall.locked

    private val binding by bindingDelegate { inflater, container ->
        RefreshListBinding.inflate(inflater, container, false)
    }
    override fun isSwipeEnabled() = false
    override fun getItemDecorations() =
        listOf<RecyclerView.ItemDecoration>(
            GridDividerDecoration(R.color.divider, 1f),
        )

    // An item is shown as checked when its lock state matches the current one.
    private val adapter = MultiBindingAdapter(
        { TextItemBinder() },
        { RadioListAdapter(this::onAccessModeSelect) { locked == it.isSelected } }
    )

    override fun getAdapter() = adapter

    override fun onPostDeleted() {}

    override fun onLoadNextPage(page: Int) {}

    override fun onResume() {
        super.onResume()
        // The rows are rebuilt on each resume, but which one is checked still comes from locked.
        refreshItems()
    }

    /**
     * The row's isSelected value is sent as the requested lock state. The local flag takes that
     * value only after the request succeeds. On error it stays unchanged and the error is shown.
     */
    private fun onAccessModeSelect(item: RadioListAdapter.RadioItem) {
        // Example: tapping the locked row sends true, and locked becomes true only when the
        // Completable-like stream succeeds. The subscription is handed to addDisposable.
        viewModel.setGroupCallLocked(item.isSelected)
                .compose(ProgressTransformer<Unit>(this))
                .subscribe({ setLocked(item.isSelected) }, this::showError)
                .let(this::addDisposable)
    }

    private fun refreshItems() {
        // isSelected here is the lock value each row stands for, false for open and true for
        // locked; it is not whether the row is checked.
        adapter.items = listOf(
                LabelStyle(R.string.core_call_access_mode_header),
                RadioListAdapter.RadioItem(
                    getString(R.string.core_call_access_mode_open),
                    R.drawable.ic_lock_open,
                    false
                ),
                RadioListAdapter.RadioItem(
                    getString(R.string.core_call_access_mode_locked),
                    R.drawable.ic_lock,
                    true
                ),
        )
    }

    private fun setLocked(selected: Boolean) {
        locked = selected
        // Both radio rows are redrawn so each compares its value with the new locked value.
        adapter.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().setTitle(R.string.core_call_access_mode_title)
    }
}
