/*
 * Registers identity-check bindings: one shared IdentityRepository configured from AppConfig and
 * DeviceInfo, and an IdCardCheckPresenter created afresh per request around a view the caller
 * supplies.
 */
package jp.bralevio.android.core.di

import jp.bralevio.android.core.AppConfig
import jp.bralevio.android.core.base.BaseView
import jp.bralevio.android.core.idcardcheck.IdCardCheckPresenter
import app.navigation.DeviceInfo
import app.verify.ui.IdentityRepository
import org.koin.core.module.Module
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object IdCardCheckModule {
    fun declareBindings(m: Module) = m.run {
        single<IdentityRepository>(definition = IdCardCheckClientFactory)

        // A factory rather than a single, so each screen gets its own presenter tied to its own
        // view instead of reusing the first view ever passed.
        factory<IdCardCheckPresenter>(definition = IdCardCheckViewModelFactory)
    }

    private object IdCardCheckViewModelFactory :
        Function2<Scope, DefinitionParameters, IdCardCheckPresenter> {
        override fun invoke(scope: Scope, params: DefinitionParameters): IdCardCheckPresenter {
            // Destructures the first definition parameter as the view. Callers must pass a
            // BaseView, for example through parametersOf(view), or resolution fails.
            val (view: BaseView) = params
            return IdCardCheckPresenter(
                idCardCheckInteractor = scope.get(),
                userInteractor = scope.get(),
                appAnalytics = scope.get(),
                view = view,
            )
        }
    }

    private object IdCardCheckClientFactory : Function2<Scope, DefinitionParameters, IdentityRepository> {
        override fun invoke(scope: Scope, params: DefinitionParameters): IdentityRepository {
            val appConfig = scope.get<AppConfig>()
            // The identity service is served from the app server's host (AppConfig.baseUrl).
            val baseUrl = appConfig.baseUrl

            // The debug flag, app name and device id are read once, when this single is first
            // created.
            return IdentityRepository(
                baseUrl = baseUrl,
                isDebugMode = appConfig.isDebug,
                appName = appConfig.idCheckAppName,
                deviceUuid = scope.get<DeviceInfo>().getAndroidId(),
            )
        }
    }
}
