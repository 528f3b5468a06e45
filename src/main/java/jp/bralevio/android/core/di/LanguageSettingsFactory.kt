/*
 * Supplies AppLocale with a bound reference to CorePreferences.language, so the chosen language is
 * reached through preferences rather than copied, along with a fixed list of seven supported
 * options.
 */
package jp.bralevio.android.core.di

import jp.bralevio.android.core.CorePreferences
import app.navigation.AppLocale
import app.navigation.SupportLanguage
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object LanguageSettingsFactory : Function2<Scope, DefinitionParameters, AppLocale> {
    override fun invoke(scope: Scope, params: DefinitionParameters): AppLocale {
        val preferences = scope.get<CorePreferences>()
        return AppLocale(
            languageProperty = preferences::language,
            supportedLanguages = listOf(
                SupportLanguage.AUTO,
                SupportLanguage.ENGLISH,
                SupportLanguage.JAPANESE,
                SupportLanguage.THAI,
                SupportLanguage.INDONESIAN,
                SupportLanguage.RUSSIAN,
                SupportLanguage.SIMPLIFIED_CHINESE,
            ),
        )
    }
}
