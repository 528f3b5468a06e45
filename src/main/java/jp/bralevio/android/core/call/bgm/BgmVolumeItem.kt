/*
 * A list row with a play/stop button and a volume seek bar for background music. Each bind applies
 * the constructor volume and the current isPlaying() state to the views. The click and seek
 * listeners are wired once on attach and pass user actions back through the callbacks.
 */
package jp.bralevio.android.core.call.bgm

import android.widget.SeekBar
import jp.bralevio.android.core.DrawableRes
import jp.bralevio.android.core.binding.DetailBinding2
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.setClickAction

class BgmVolumeItem(
    private val isPlaying: () -> Boolean,
    private val onPlayClick: () -> Unit,
    private val volume: Int,
    private val onVolumePercentageChange: (Int) -> Unit
) : BindingHolder<BgmVolumeItem.BgmVolumeModel>() {

    override val binding by lazyNone { DetailBinding2.inflate(inflater, parent, false) }

    override fun bindItem(item: BgmVolumeModel) {
        with(binding) {
            with(headerInclude) {
                // volume is fixed at construction, so showing a new value needs a new holder; the
                // bar's range of 0 to 100 is set in onAttached.
                seekBar.progress = volume
            }

            imagePlay.setImageResource(
                if (isPlaying()) DrawableRes.icon_playing
                else DrawableRes.icon_stopped
            )
        }
    }

    override fun isForItem(item: Any): Boolean {
        return item is BgmVolumeModel
    }

    override fun onAttached() {
        with(binding) {
            imagePlay.setClickAction {
                onPlayClick()
            }

            with(headerInclude) {
                with(seekBar) {
                    max = 100
                    setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                        override fun onProgressChanged(
                            bar: SeekBar?,
                            progress: Int,
                            fromUser: Boolean
                        ) {
                            // Only user drags are forwarded, so setting progress in bindItem does
                            // not call onVolumePercentageChange back; for example, dragging the
                            // bar to 40 reports 40.
                            if (fromUser) onVolumePercentageChange(progress)
                        }

                        override fun onStartTrackingTouch(bar: SeekBar?) {}
                        override fun onStopTrackingTouch(bar: SeekBar?) {}
                    })
                }
            }
        }
    }

    class BgmVolumeModel
}
