/*
 * Wraps the list of banned words, which is empty unless one is supplied.
 */
package jp.bralevio.android.core.api

import androidx.annotation.Keep
import jp.bralevio.android.core.model.realm.BanWord

@Keep
class BanWordsResponse(
        val banWords: List<BanWord> = listOf()
)
