package jp.bralevio.android.core.searchrefine

import e.a.m
import jp.bralevio.android.core.model.Gender

/**
 * The presenter reads and writes the refine form only through these members.
 */
interface SearchRefineView {
    var maxAge: Int

    var minAge: Int

    var place: String

    var gender: Gender

    fun setPlaceVisible(visible: Boolean)

    fun showAgeRange()

    fun pickPlace(items: List<String>): m<String>

    fun setGenderVisible(visible: Boolean)

    fun close()
}
