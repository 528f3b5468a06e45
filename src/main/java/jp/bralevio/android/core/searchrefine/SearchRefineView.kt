/*
 * Contract the presenter drives: age bounds, place and gender as read-write values, plus section
 * visibility, a place picker and closing.
 */
package jp.bralevio.android.core.searchrefine

import io.reactivex.Maybe
import jp.bralevio.android.core.model.Gender

interface SearchRefineView {
    var maxAge: Int

    var minAge: Int

    var place: String

    var gender: Gender

    fun setPlaceVisible(visible: Boolean)

    fun showAgeRange()

    fun pickPlace(items: List<String>): Maybe<String>

    fun setGenderVisible(visible: Boolean)

    fun close()
}
