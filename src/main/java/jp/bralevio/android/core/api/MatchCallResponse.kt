/*
 * Response to a match request that pairs a MatchCall with the ConferenceCall to join.
 */
package jp.bralevio.android.core.api

import androidx.annotation.Keep
import jp.bralevio.android.core.model.MatchCall
import jp.bralevio.android.core.model.realm.ConferenceCall

@Keep
class MatchCallResponse(val matchCall: MatchCall? = null,
                        val conferenceCall: ConferenceCall? = null) {

    /**
     * True only if status is exactly "matched" and a conference call is present. A null matchCall
     * gives a null status and so false.
     */
    fun isMatched() = matchCall?.status == "matched" && conferenceCall != null
}
