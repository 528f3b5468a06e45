/*
 * Builds a ReportInteractor from AppApi, AnalyticsTracker and PhotoUploader resolved from the Koin
 * scope; the definition parameters are not used.
 */
package jp.bralevio.android.core.di

import jp.bralevio.android.core.api.AppApi
import jp.bralevio.android.core.chat2.PhotoUploader
import jp.bralevio.android.core.chat2.ReportInteractor
import jp.bralevio.android.core.analytics.AnalyticsTracker
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object StatsRepositoryDefinition : Function2<Scope, DefinitionParameters, ReportInteractor> {

    override fun invoke(scope: Scope, params: DefinitionParameters): ReportInteractor {
        // If PhotoUploader is registered as a single, this ReportInteractor shares one instance
        // with UserInteractor and PostInteractor.
        val statsRepository = ReportInteractor(
            scope.get<AppApi>(),
            scope.get<AnalyticsTracker>(),
            scope.get<PhotoUploader>()
        )
        return statsRepository
    }
}
