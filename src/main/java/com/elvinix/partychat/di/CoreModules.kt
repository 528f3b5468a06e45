/*
 * Registers app-wide Koin bindings: a qualified factory that assembles the analytics sinks, plus
 * singletons for the navigation intent factory, the text source and the prefecture provider.
 */
package com.elvinix.partychat.di

import android.content.Context
import com.elvinix.partychat.BuildConfig
import com.elvinix.partychat.navigation.NavigationIntents
import jp.bralevio.android.core.analytics.AnalyticsSink
import jp.bralevio.android.core.analytics.FirebaseSink
import jp.bralevio.android.core.analytics.LogAnalyticsSink
import jp.bralevio.android.core.api.TextSource
import jp.bralevio.android.core.common.AppNavigator
import jp.bralevio.android.core.di.AnalyticsSinks
import jp.bralevio.android.core.profile.PrefectureProvider
import jp.bralevio.android.core.profile.PrefectureSource
import org.koin.dsl.module
import java.util.Locale

val coreModule = module {

    // Declared as a factory, so each lookup with this qualifier builds a fresh list.
    factory<List<AnalyticsSink>>(AnalyticsSinks.ANALYTICS_SINKS) {
        // takeIf yields null in release builds and listOfNotNull drops it, so the list holds one
        // sink there and two in debug.
        listOfNotNull(
            FirebaseSink(get<Context>()),
            // Logging sink is only added in debug builds
            LogAnalyticsSink().takeIf { BuildConfig.DEBUG }
        )
    }

    single<AppNavigator.IntentFactory> { NavigationIntents() }

    single<TextSource> {
        JapaneseLocaleProvider()
    }

    single<PrefectureProvider> {
        // The type name is used as a value, so that same instance is returned rather than a new
        // one.
        PrefectureSource
    }
}

private class JapaneseLocaleProvider : TextSource {
    /**
     * Always returns the language code of Locale.JAPAN ("ja"), whatever the device locale is.
     */
    override fun getText(): String = Locale.JAPAN.language

}
