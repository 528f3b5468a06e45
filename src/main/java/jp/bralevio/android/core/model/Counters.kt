/*
 * Groups total, page and limit counts with an optional list of ids.
 */
package jp.bralevio.android.core.model

class Counters {
    val total = 0
    val page = 0
    val limit = 0
    val ids: List<Int>? = null
}
