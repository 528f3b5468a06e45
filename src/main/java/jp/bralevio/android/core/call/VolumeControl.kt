/*
 * Builds a padded seek bar for one user's call volume, starting at CallController's current value
 * and sending the user's moves back through VolumeChangeListener.
 */
package jp.bralevio.android.core.call

import android.content.Context
import android.view.LayoutInflater
import app.call.CallController
import jp.bralevio.android.core.binding.SeekBarBinding
import jp.bralevio.common.view.viewDpToPx

class VolumeControl(context: Context, call: CallController, userId: String) {

    val binding: SeekBarBinding = SeekBarBinding.inflate(LayoutInflater.from(context)).apply {
        root.setPadding(root.viewDpToPx(16f), 0, root.viewDpToPx(16f), 0)
        seekBar.apply {
            // The range is 0 to 100, and the initial progress is set before the listener is
            // attached.
            max = 100
            progress = call.getUserVolume(userId)
            setOnSeekBarChangeListener(VolumeChangeListener(call, userId))
        }
    }
}
