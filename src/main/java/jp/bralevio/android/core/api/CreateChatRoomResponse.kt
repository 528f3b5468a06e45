/*
 * Carries the id of the created room, which is 0 unless supplied.
 */
package jp.bralevio.android.core.api

import androidx.annotation.Keep

@Keep
class CreateChatRoomResponse(
        val roomId: Long = 0
)
