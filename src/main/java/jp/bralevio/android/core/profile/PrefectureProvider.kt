/*
 * Supplies an ordered list of prefecture name strings.
 */
package jp.bralevio.android.core.profile

interface PrefectureProvider {
    fun getPrefectureNames(): List<String>
}
