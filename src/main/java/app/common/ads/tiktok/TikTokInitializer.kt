/*
 * Builds one TTAdConfig from the given app id, app name and debug flag and passes it with the
 * context to TTAdSdk.init, which starts the ad SDK.
 */
package app.common.ads.tiktok

import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk

object TikTokInitializer {

    fun initialize(context: Context, appId: String, appName: String, isDebug: Boolean) {
        TTAdSdk.init(
            context,
            TTAdConfig.Builder()
                .appId(appId)
                .appName(appName)
                .debug(isDebug)
                .build()
        )
    }
}
