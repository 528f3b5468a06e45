/*
 * Carries the phone and video status flags, each false unless supplied.
 */
package jp.bralevio.android.core.api

import androidx.annotation.Keep

@Keep
class CallStatusResponse(
        val phoneStatus: Boolean = false,
        val videoStatus: Boolean = false
)
