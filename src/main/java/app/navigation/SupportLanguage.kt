package app.navigation

import java.util.Locale

/**
 *   Represents supported app languages along with Locale, in case it exists for the language
 *   null locale record means system default
 */

enum class SupportLanguage(
        val locale: Locale?
) {
    AUTO(null),
    ENGLISH(Locale.ENGLISH),
    INDONESIAN(Locale("in")),
    JAPANESE(Locale.JAPANESE),
    KOREAN(Locale.KOREAN),
    RUSSIAN(Locale("ru")),
    SIMPLIFIED_CHINESE(Locale.SIMPLIFIED_CHINESE),
    THAI(Locale("th"));

    companion object {
        fun fromCode(code: String): SupportLanguage {
            // Exact language match, e.g. "ja" gives JAPANESE. Unknown codes give AUTO.
            return values().firstOrNull { it.locale?.language == code } ?: AUTO
        }
    }
}
