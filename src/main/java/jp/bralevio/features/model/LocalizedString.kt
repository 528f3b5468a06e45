/*
 * Picks text by locale language code, with English for unlisted languages; a null chosen entry
 * gives an empty string, not English.
 */
package jp.bralevio.features.model

import androidx.annotation.Keep
import java.util.Locale

@Keep
class LocalizedString(
    val en: String?,
    val ja: String?,
    val id: String?,
    val th: String?,
) {
    fun getString(locale: Locale): String {
        return when (locale.language) {
            "ja" -> ja
            "id" -> id
            "th" -> th
            else -> en
        } ?: ""
    }
}
