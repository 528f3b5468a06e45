/*
 * Wraps a list of Footprint entries, which is empty unless one is supplied.
 */
package jp.bralevio.android.core.api

import androidx.annotation.Keep
import jp.bralevio.android.core.model.Footprint

@Keep
class FootprintsResponse(
        val footprints: List<Footprint> = emptyList()
)
