/*
 * Picks the app's display locale from a stored SupportLanguage property and applies it to an
 * activity. AppLocale reads the property on each access and falls back to AUTO, so AUTO must be
 * supported. LocaleApplier sets the override configuration early in the activity's life. It keeps
 * a snapshot of the chosen language and recreates the activity when the stored value no longer
 * matches it.
 */
package app.navigation

import android.app.Activity
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import android.util.Log
import java.util.Locale
import kotlin.reflect.KMutableProperty0

class AppLocale(
    private val languageProperty: KMutableProperty0<SupportLanguage>,
    val supportedLanguages: List<SupportLanguage>
) {

    init {
        // selectedLanguage falls back to AUTO for any unsupported value, so the list must contain
        // it; otherwise this throws IllegalArgumentException.
        require(supportedLanguages.contains(SupportLanguage.AUTO)) {
            "Must support SupportLanguage.AUTO"
        }
    }

    /**
     * Read once when built, so later Locale.setDefault calls from applyLocale don't change this
     * fallback.
     */
    val systemLocale: Locale = readSystemLocale()

    fun readSystemLocale(): Locale {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList.getDefault()[0]
        } else {
            Locale.getDefault()
        }
    }

    val selectedLanguage: SupportLanguage
        get() {
            return languageProperty.get()
                .let {
                    if (supportedLanguages.contains(it)) {
                        it
                    } else {
                        SupportLanguage.AUTO
                    }
                }
        }

    class LocaleApplier(
        private val appLocale: AppLocale,
        private val activity: Activity
    ) {

        private var selectedLanguage: SupportLanguage = SupportLanguage.AUTO

        fun applyLocale() {
            // AUTO has a null locale, so it resolves to the system locale captured at
            // construction.
            val locale = appLocale.selectedLanguage.locale ?: appLocale.systemLocale
            try {
                val config = Configuration()
                config.setLocale(locale)
                // ContextThemeWrapper throws IllegalStateException once resources are in use, so
                // this belongs in attachBaseContext; errors are logged at level 1 or above and not
                // rethrown.
                activity.applyOverrideConfiguration(config)
                Locale.setDefault(locale)
            } catch (e: Exception) {
                if (AppLog.logLevel >= 1) {
                    Log.e(AppLog.getTag(this), AppLog.withThreadName("attachBaseContext error $e"))
                }
            }
        }

        fun rememberSelection() {
            selectedLanguage = appLocale.selectedLanguage
        }

        fun recreateIfChanged() {
            // For example, remembered ENGLISH and a stored JAPANESE that is not supported reads as
            // AUTO, which still differs, so the activity recreates.
            if (appLocale.selectedLanguage != selectedLanguage) {
                activity.recreate()
            }
        }
    }
}
