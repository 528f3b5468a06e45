/*
 * Hosts the notification settings list in a RecyclerView built in code rather than inflated from a
 * layout. The presenter, injected through Koin with this fragment as its view, is started once the
 * view exists and delivers the rows through setItems.
 */
package jp.bralevio.android.core.notification.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.bralevio.android.core.R
import jp.bralevio.android.core.base.BaseFragment
import jp.bralevio.android.core.common.items.CheckableRowHolder
import jp.bralevio.common.view.GridDividerDecoration
import jp.bralevio.common.view.MultiBindingAdapter
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class NotificationSettingsFragment : BaseFragment(), NotificationSettingsView {
    /**
     * Resolved lazily on first access, which is presenter.start in onViewCreated, so the fragment
     * is fully constructed when it is passed in as the view.
     */
    private val presenter: NotificationSettingsPresenter by inject { parametersOf(this) }
    /**
     * Created with the fragment rather than the view, so setItems always has an adapter to write
     * to.
     */
    private val adapter = MultiBindingAdapter(::CheckableRowHolder).apply {
        setHasStableIds(true)
    }

    override fun setItems(items: List<Any>) { adapter.items = items }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return RecyclerView(requireContext())
            .apply {
                adapter = this@NotificationSettingsFragment.adapter
                layoutManager = LinearLayoutManager(context)
                addItemDecoration(GridDividerDecoration(R.color.divider, 1f))
                // Content changes never resize the RecyclerView itself, so it can skip relayout
                // when rows update.
                setHasFixedSize(true)
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireActivity().setTitle(R.string.notification_settings)

        presenter.start()
    }
}
