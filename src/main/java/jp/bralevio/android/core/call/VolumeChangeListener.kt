/*
 * Forwards seek bar moves made by the user to CallController as that user's volume.
 */
package jp.bralevio.android.core.call

import android.widget.SeekBar
import app.call.CallController

class VolumeChangeListener(
    private val call: CallController,
    private val userId: String
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Progress set in code, such as VolumeControl's initial value, is ignored.
        if (fromUser) {
            call.setUserVolume(userId, progress)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
