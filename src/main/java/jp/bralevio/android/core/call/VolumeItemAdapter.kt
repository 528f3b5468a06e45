/*
 * Binds a VolumeItem to a title and a seek bar with a range of 0 to 100, starting at the item's
 * stored percentage. Only user drags are passed on to the item's volume callback.
 */
package jp.bralevio.android.core.call

import android.widget.SeekBar
import jp.bralevio.android.core.common.list.VolumeItem
import jp.bralevio.android.core.binding.HeaderIncludeBinding
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.lazyNone

class VolumeItemAdapter : BindingHolder<VolumeItem>() {

    override val binding by lazyNone { HeaderIncludeBinding.inflate(inflater, parent, false) }

    override fun isForItem(item: Any) = item is VolumeItem

    override fun bindItem(item: VolumeItem) {
        with(binding) {
            badgeText.setText(item.titleRes)
            headerInclude.seekBar.apply {
                // Max is set before progress, so a value of 100 is not clamped by an earlier max.
                max = 100
                progress = item.percentage
                // Each bind replaces the listener, so a recycled holder reports only to the item
                // it currently shows.
                setOnSeekBarChangeListener(VolumeChangeListener(item))
            }
        }
    }

    class VolumeChangeListener(private val item: VolumeItem) : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            // Progress changes made in code, such as the one set during binding, are ignored.
            // Without this check, binding would push the value back to the engine and preferences.
            if (fromUser) item.onVolumePercentageChange(progress)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {}

        override fun onStopTrackingTouch(seekBar: SeekBar?) {}
    }
}
