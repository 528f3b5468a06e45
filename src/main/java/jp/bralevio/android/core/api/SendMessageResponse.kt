/*
 * Response to sending a message: its id, 0 by default, and an optional ConferenceCall.
 */
package jp.bralevio.android.core.api

import androidx.annotation.Keep
import jp.bralevio.android.core.model.realm.ConferenceCall

@Keep
class SendMessageResponse(
    val id: Long = 0,
    val conferenceCall: ConferenceCall? = null
) {
}
