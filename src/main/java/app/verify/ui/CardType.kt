/*
 * Lists the card types a user can pick, each with its API code, title string and optional hint
 * drawable.
 */
package app.verify.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * code is the value sent with the card check. hintImageRes is a hint drawable and defaults to 0
 * when a type has none.
 */
enum class CardType(val code: String, @StringRes val titleRes: Int, @DrawableRes val hintImageRes: Int = 0) {

    DriverLicense("driver_license", R.string.card_type_driver_license, R.drawable.card_hint_driver_license),
    InsuranceCard("insurance_card", R.string.card_type_insurance_card, R.drawable.card_hint_insurance_card),
    /**
     * Shares its title and hint with InsuranceCard and differs only in code. CardTypeSelector
     * leaves it out of the top-level list, so it can only be reached from the insurance card step.
     */
    InsuranceCardType1("insurance_card_type_1", R.string.card_type_insurance_card, R.drawable.card_hint_insurance_card),
    StudentCard("student_card", R.string.card_type_student_card),
    ResidenceCard("residence_card", R.string.card_type_residence_card),
    InsuranceDoc("insurance_doc", R.string.card_type_insurance_doc),
    MyNumber("my_number", R.string.card_type_my_number, R.drawable.card_hint_my_number),
    Passport("passport", R.string.card_type_passport, R.drawable.card_hint_passport),
    MutualAidCard("mutual_aid_card", R.string.card_type_mutual_aid_card),
    BasicResidenceCard("basic_residence_card", R.string.card_type_basic_residence_card),
    PensionBook("pension_book", R.string.card_type_pension_book),
    DisabilityCard("disability_card", R.string.card_type_disability_card),
    Other("other", R.string.card_type_other)
}
