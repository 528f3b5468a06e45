/*
 * Contract for a gender picker: a settable selection plus one change listener.
 */
package jp.bralevio.android.core.custom

import jp.bralevio.android.core.model.Gender

interface GenderSelectable {
    var selectedGender: Gender

    fun setOnSelectedGenderChanged(listener: ((Gender) -> Unit)?)
}
