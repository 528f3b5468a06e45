/*
 * Builds the AppCore instance for Koin. Each of its seven constructor arguments is resolved from
 * the same scope by its declared type, and the definition parameters are ignored.
 */
package jp.bralevio.android.core.di

import jp.bralevio.android.core.AppCore
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AppServiceFactory : Function2<Scope, DefinitionParameters, AppCore> {
    override fun invoke(scope: Scope, params: DefinitionParameters) = AppCore(
        application = scope.get(),
        appConfig = scope.get(),
        headerInterceptor = scope.get(),
        appApi = scope.get(),
        callSession = scope.get(),
        appAnalytics = scope.get(),
        appLifeCycle = scope.get(),
    )
}
