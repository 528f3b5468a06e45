/*
 * Wraps a list of Bgm entries, which is empty unless one is supplied.
 */
package jp.bralevio.android.core.api

import androidx.annotation.Keep
import jp.bralevio.android.core.model.realm.Bgm

@Keep
class BgmsResponse(
        val bgm: List<Bgm> = listOf()
)
