package jp.bralevio.android.core.di

import org.koin.core.qualifier.Qualifier
import org.koin.core.qualifier.named

/**
 * Qualifier для коллекции sink'ов аналитики.
 */
object AnalyticsSinks {
    /**
     * Koin matches qualifiers by name, so declarations and lookups must share this string.
     */
    val ANALYTICS_SINKS: Qualifier = named("ANALYTICS_SINKS")
}
