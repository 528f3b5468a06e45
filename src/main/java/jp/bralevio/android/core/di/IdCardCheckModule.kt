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

        // A factory, so each request builds a new presenter bound to its own view.
        factory<IdCardCheckPresenter>(definition = IdCardCheckViewModelFactory)
    }

    private object IdCardCheckViewModelFactory :
        Function2<Scope, DefinitionParameters, IdCardCheckPresenter> {
        override fun invoke(scope: Scope, params: DefinitionParameters): IdCardCheckPresenter {
            // The caller must pass a BaseView as the first parameter; a missing or wrongly typed
            // value fails the lookup.
            val (view: BaseView) = params
            return IdCardCheckPresenter(
                idCardCheckPolicy = scope.get(),
                userInteractor = scope.get(),
                analyticsTracker = scope.get(),
                view = view,
            )
        }
    }

    private object IdCardCheckClientFactory : Function2<Scope, DefinitionParameters, IdentityRepository> {
        override fun invoke(scope: Scope, params: DefinitionParameters): IdentityRepository {
            val appConfig = scope.get<AppConfig>()
            // The base URL and the isDebug flag come from the same AppConfig value, so they always
            // match.
            val baseUrl = if (appConfig.isDebug) {
                "https://stg.idcardcheck.com/"
            } else {
                "https://idcardcheck.com/"
            }

            // The device id is read from DeviceInfo when the repository is first created.
            return IdentityRepository(
                baseUrl = baseUrl,
                isDebug = appConfig.isDebug,
                organizationName = appConfig.idCheckAppName,
                androidId = scope.get<DeviceInfo>().androidId,
            )
        }
    }
}
