/*
 * Registers the ad dependencies into a Koin module. It registers one shared AdManager, whose
 * arguments Koin resolves by type, and a FiveAdLayoutFactory that needs the caller's Activity.
 * That factory picks its slot id from the activity's night mode and sizes the ad to the screen
 * width minus a margin on each side.
 */
package jp.bralevio.android.core.di

import android.app.Activity
import jp.bralevio.android.core.R
import jp.bralevio.android.core.ads.AdManager
import jp.bralevio.android.core.ads.AdsConfig
import jp.bralevio.ads.adloader.FiveAdLayoutFactory
import jp.bralevio.common.view.isNightMode
import org.koin.core.module.Module
import app.navigation.DeviceInfo

internal object AdsModuleConfig : (Module) -> Unit {
    override fun invoke(module: Module) {
        module.apply {
            // single means Koin builds the AdManager once, on first get, and then reuses it.
            single {
                AdManager(
                    context = get(),
                    device = get(),
                    adsConfig = get(),
                    corePreferences = get(),
                    userInteractor = get()
                )
            }
            
            // The caller must pass the Activity as a parameter, and each get builds a new factory;
            // with a screen width of 1080 and a margin of 24, adWidth is 1080 - 48 = 1032.
            factory { (activity: Activity) ->
                FiveAdLayoutFactory(
                    activity = activity,
                    slotId = if (activity.resources.isNightMode()) {
                        get<AdsConfig>().fiveInFeedDarkModeSlotId
                    } else {
                        get<AdsConfig>().fiveInFeedSlotId
                    },
                    adWidth = get<DeviceInfo>().getScreenSize().width - activity.resources.getDimensionPixelSize(R.dimen.ad_horizontal_margin) * 2
                )
            }
        }
    }
}
