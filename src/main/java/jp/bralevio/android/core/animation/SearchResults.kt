/*
 * Holds a read-only, nullable list of Counters, initialized to null.
 */
package jp.bralevio.android.core.animation

import jp.bralevio.android.core.model.Counters

class SearchResults {
    val results: List<Counters>? = null
}
