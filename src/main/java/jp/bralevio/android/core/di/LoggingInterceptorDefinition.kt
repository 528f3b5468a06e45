/*
 * Supplies an OkHttp logging interceptor whose level depends on the debug flag in AppConfig.
 */
package jp.bralevio.android.core.di

import jp.bralevio.android.core.AppConfig
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object LoggingInterceptorDefinition : Function2<Scope, DefinitionParameters, HttpLoggingInterceptor> {
    override fun invoke(scope: Scope, params: DefinitionParameters): HttpLoggingInterceptor {
        val logging = HttpLoggingInterceptor()
        // Debug builds log headers and full request and response bodies, while level NONE passes
        // traffic through unlogged. The level is fixed when this runs and does not follow later
        // changes to isDebug.
        logging.level =
            if (scope.get<AppConfig>().isDebug) {
                HttpLoggingInterceptor.Level.BODY
            } else {
                HttpLoggingInterceptor.Level.NONE
            }

        return logging
    }
}
