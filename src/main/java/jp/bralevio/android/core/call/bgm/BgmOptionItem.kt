/*
 * A list row holding one radio button for the BGM option. Its checked state is read from
 * isSelected each time a BgmOptionModel is bound, while the title and the row click handler are
 * set only once, on attach.
 */
package jp.bralevio.android.core.call.bgm

import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.binding.RadioFrameBinding
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.setClickAction

class BgmOptionItem(
    private val onClick: () -> Unit,
    private val isSelected: () -> Boolean,
) : BindingHolder<BgmOptionItem.BgmOptionModel>() {

    override val binding by lazyNone { RadioFrameBinding.inflate(inflater, parent, false) }

    override fun bindItem(item: BgmOptionModel) {
        binding.radioButton.isChecked = isSelected()
    }

    override fun isForItem(item: Any): Boolean {
        return item is BgmOptionModel
    }

    override fun onAttached() {
        with(binding) {
            radioButton.setText(StringRes.bgm_option_title)
            root.setClickAction {
                onClick()
            }
        }
    }

    /**
     * Carries no data; it only marks the list entries that this holder accepts in isForItem.
     */
    class BgmOptionModel
}
