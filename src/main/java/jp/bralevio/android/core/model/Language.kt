/*
 * Lists the supported languages, each pairing a short locale code with a string resource naming a
 * country. OTHER carries the code en.
 */
package jp.bralevio.android.core.model

import androidx.annotation.StringRes
import jp.bralevio.android.core.R

enum class Language(private val code: String, @StringRes val nameRes: Int) {
    CHINA("zh", R.string.country_china),
    INDONESIA("in", R.string.country_indonesia),
    JAPAN("ja", R.string.country_japan),
    MALAYSIA("ms", R.string.country_malaysia),
    OTHER("en", R.string.country_other),
    RUSSIA("ru", R.string.country_russia),
    THAILAND("th" , R.string.country_thailand),
    ;

    companion object LanguageCompanion
}
