/*
 * Registers core app services in a Koin module. Five singletons come from separate definition
 * objects, two more singletons are built inline from container lookups, and two factory types take
 * parameters from the caller. Singletons are created once per container on first request and then
 * shared. Each CommonDialogs or DebugMenu request instead builds a new instance from the context,
 * view or activity the caller passes. Koin resolves lookups lazily, so the order of declarations
 * here does not matter, but every type fetched with get must be registered somewhere in the
 * container.
 */
package jp.bralevio.android.core.di

import android.app.Application
import android.content.Context
import app.navigation.AppLocale
import jp.bralevio.android.core.AppConfig
import jp.bralevio.android.core.AppLifecycleController
import jp.bralevio.android.core.AppCore
import jp.bralevio.android.core.DebugMenu
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.base.BaseActivity
import jp.bralevio.android.core.base.BaseView
import jp.bralevio.android.core.ban.BanState
import jp.bralevio.android.core.chat2.ConfigSyncRepository
import jp.bralevio.android.core.chat2.ReceiptVerifier
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.AppNavigator
import jp.bralevio.android.core.common.CommonDialogs
import jp.bralevio.android.core.common.OutdatedOsDialogController
import jp.bralevio.android.core.fcm.FcmNotifier
import jp.bralevio.android.core.maintenance.MaintenanceGate
import jp.bralevio.android.core.profile.UserFollowController
import jp.bralevio.android.core.animation.GenderSelectionStyle
import jp.bralevio.android.core.ads.AdManager
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.CorePreferences
import org.koin.core.module.Module

object CoreModuleDefinitions : Function1<Module, Unit> {
    override fun invoke(module: Module) {
        // Each of these five singletons hands construction to a named definition object rather
        // than an inline lambda.
        module.single<FcmNotifier>(definition = FcmServiceFactory)
        module.single<AppLocale>(definition = LanguageSettingsFactory)
        module.single<BanState>(definition = BanFactory)
        module.single<OutdatedOsDialogController>(definition = CommonServiceFactory)
        module.single<AppCore>(definition = AppServiceFactory)
        // AppLifecycleController pulls twelve dependencies, including FcmNotifier, BanState and
        // OutdatedOsDialogController declared just above. Resolving it therefore also resolves
        // those singletons if nothing requested them earlier.
        module.single<AppLifecycleController>(
            definition = {
                AppLifecycleController(
                    get<Application>(),
                    get<AppConfig>(),
                    get<FeatureConfig>(),
                    get<ConfigSyncRepository>(),
                    get<UserInteractor>(),
                    get<ReceiptVerifier>(),
                    get<CorePreferences>(),
                    get<MaintenanceGate>(),
                    get<FcmNotifier>(),
                    get<BanState>(),
                    get<AppNavigator.IntentFactory>(),
                    get<OutdatedOsDialogController>()
                )
            }
        )
        // The destructured lambda reads the first two definition parameters as Context and
        // BaseView, so callers must pass these two in this order. A missing or mistyped one fails
        // when the factory runs.
        module.factory<CommonDialogs>(
            definition = { (context: Context, view: BaseView) ->
                CommonDialogs(
                    context,
                    view,
                    get<GenderSelectionStyle>(),
                    get<FeatureConfig>(),
                    get<AdManager>(),
                    get<CorePreferences>(),
                    get<AnalyticsTracker>()
                )
            }
        )
        // Uses the trailing-lambda form of single, so every holder of UserFollowController sees
        // the same instance.
        module.single<UserFollowController> {
            UserFollowController(get<UserInteractor>(), get<AnalyticsTracker>())
        }
        // Takes the calling BaseActivity as its only parameter, and as a factory it builds a
        // separate DebugMenu tied to each activity that asks.
        module.factory<DebugMenu>(
            definition = { (activity: BaseActivity) ->
                DebugMenu(
                    activity,
                    get<AppConfig>(),
                    get<UserInteractor>(),
                    get<AnalyticsTracker>(),
                    get<GenderSelectionStyle>()
                )
            }
        )
    }
}
