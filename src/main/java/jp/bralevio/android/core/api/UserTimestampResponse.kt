package jp.bralevio.android.core.api

import androidx.annotation.Keep

/**
 * Timestamp from server
 */
@Keep
class UserTimestampResponse(val time: Long = 0L,
                            val ipAddress: String? = null)
