/*
 * Maps integer gender codes to entries, and any unknown code such as 5 falls back to NONE.
 */
package jp.bralevio.android.core.model

enum class Gender(val code: Int) {
    NONE(-1),
    MALE(0),
    FEMALE(1),
    ;

    companion object GenderCompanion {
        fun fromCode(i: Int) = values().find { it.code == i } ?: NONE
    }
}
