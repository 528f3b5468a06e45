/*
 * A radio-button row for one Bgm entry. Each bind sets the label to the track title and asks
 * isItemSelected whether that track is checked, so the selection state is kept by the caller
 * rather than by the row.
 */
package jp.bralevio.android.core.call.bgm

import jp.bralevio.android.core.binding.RadioFrameBinding
import jp.bralevio.android.core.model.realm.Bgm
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.lazyNone

class BgmRadioItem(
    private val onItemClick: (Bgm) -> Unit,
    private val isItemSelected: (Bgm) -> Boolean
) : BindingHolder<Bgm>() {

    override val binding by lazyNone { RadioFrameBinding.inflate(inflater, parent, false) }

    override fun bindItem(item: Bgm) {
        with(binding.radioButton) {
            isChecked = isItemSelected(item)
            text = item.title
        }
    }

    override fun isForItem(item: Any): Boolean {
        return item is Bgm
    }

    override fun onAttached() {
        with(binding) {
            root.setItemClickListener(onItemClick)
        }

    }
}
