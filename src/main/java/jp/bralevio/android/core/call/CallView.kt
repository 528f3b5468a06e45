/*
 * Declares what a call screen adds to `BaseView`: closing, connecting, incoming, outgoing and
 * failed states, per-opponent audio levels, and button warning state.
 */
package jp.bralevio.android.core.call

import app.call.CallSession
import jp.bralevio.android.core.base.BaseView

interface CallView : BaseView {
    fun closeCall()
    fun showConnecting()
    fun setAudioLevel(opponent: String, audioLevel: Float)
    fun showIncoming(callSession: CallSession)
    fun refreshCallState()
    fun showOutgoing(callSession: CallSession)
    fun setButtonState(messageRes: Int, isTopWarning: Boolean)
    fun showCallFailed(callSession: CallSession)
}
