/*
 * Wraps one ConferenceCall, which stays null unless one is supplied.
 */
package jp.bralevio.android.core.api

import androidx.annotation.Keep
import jp.bralevio.android.core.model.realm.ConferenceCall

@Keep
class ConferenceCallResponse(
        val conferenceCall: ConferenceCall? = null
)
