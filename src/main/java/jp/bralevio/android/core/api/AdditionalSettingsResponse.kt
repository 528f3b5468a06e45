/*
 * Gson model for the flags that getAdditionalSettings reads, with the JSON key setting filling
 * settings. Every constructor parameter has a default, so Kotlin adds a no-arg constructor and any
 * flag missing from the response stays false.
 */
package jp.bralevio.android.core.api

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class AdditionalSettingsResponse(
  @SerializedName("setting") val settings: Settings? = null
) {

  @Keep
  class Settings(
    val notificationLike: Boolean = false,
    val notificationReply: Boolean = false,
    val notificationFollow: Boolean = false,
    val notificationChat: Boolean = false,
    val notificationFollowRequest: Boolean = false,
    val notificationFollowAccept: Boolean = false,
    val notificationProfileScreenshot: Boolean = false,
    val notificationFootprint: Boolean = false,
    val notificationCallInvite: Boolean = false,
    val notificationDailySummary: Boolean = false,
    val vipInvisibleFootprintMode: Boolean = false,
  )
}
