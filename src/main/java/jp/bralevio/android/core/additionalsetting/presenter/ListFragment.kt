/*
 * Shows a vertical list of mixed rows that a presenter supplies. The presenter is injected with
 * this fragment as its view, is started once the view exists, and hands rows back through
 * showItems. Those rows go into an adapter that can bind text items, checkable rows and setting
 * items. The presenter is stopped only when the hosting activity finishes, not on every pause.
 */
package jp.bralevio.android.core.additionalsetting.presenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.bralevio.android.core.R
import jp.bralevio.android.core.base.BaseFragment
import jp.bralevio.android.core.common.items.CheckableRowHolder
import jp.bralevio.android.core.setting.viewholder.SettingItemViewHolder
import jp.bralevio.common.view.GridDividerDecoration
import jp.bralevio.common.view.MultiBindingAdapter
import jp.bralevio.common.view.TextItemBinder
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class ListFragment : BaseFragment(), ListView {
    /**
     * Passes this fragment as the injection parameter; the lookup is lazy, so it first happens in
     * onViewCreated.
     */
    private val presenter: ListPresenter by inject { parametersOf(this) }

    private val adapter = MultiBindingAdapter(
        ::TextItemBinder,
        ::CheckableRowHolder,
        ::SettingItemViewHolder
    ).apply {
        // This must run before the adapter is attached to the RecyclerView, because RecyclerView
        // rejects changing stable ids once observers are registered.
        setHasStableIds(true)
    }

    override fun showItems(items: List<Any>) {
        adapter.items = items
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The list view is built in code, so the inflater and container go unused.
        return RecyclerView(requireContext()).apply {
            adapter = this@ListFragment.adapter
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(
                GridDividerDecoration(
                    color = R.color.divider,
                    spacing = 1f
                )
            )
            setHasFixedSize(true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().setTitle(R.string.core_setting_additional_title)
        // Runs after the adapter is attached, so rows the presenter pushes at start can bind
        // straight away.
        presenter.onStart()
    }

    override fun onPause() {
        super.onPause()
        // The presenter is only released once the hosting activity goes away.
        if (requireActivity().isFinishing) {
            presenter.onStop()
        }
    }
}
