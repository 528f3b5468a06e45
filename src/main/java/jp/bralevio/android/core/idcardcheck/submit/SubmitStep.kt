/*
 * Lists the wizard steps in display order, each with the string resource for its title.
 */
package jp.bralevio.android.core.idcardcheck.submit

import jp.bralevio.android.core.R

enum class SubmitStep(val titleRes: Int) {
    CardType(R.string.id_check_step_card_type),
    CardPhoto(R.string.id_check_step_card_photo),
    BirthDate(R.string.id_check_step_birth_date),
    Confirm(R.string.id_check_step_confirm);
}
