package jp.bralevio.android.core.di

import jp.bralevio.android.core.analytics.AnalyticsTracker
import org.koin.core.module.Module

internal object SessionModuleConfig : (Module) -> Unit {
    override fun invoke(module: Module) {
        module.apply {
            single {
                // The trackers are looked up by the AnalyticsSinks.ANALYTICS_SINKS qualifier, so a
                // definition must be registered under that qualifier or this fails on first use.
                AnalyticsTracker(
                    userInteractor = get(),
                    intents = get(),
                    sinks = get(AnalyticsSinks.ANALYTICS_SINKS)
                )
            }
        }
    }
}
