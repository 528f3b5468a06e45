/*
 * Drives a card-type picking flow and leaves all display to subclasses. start turns each card type
 * into an ActionItem and hands the list to showCardTypeList. InsuranceDoc and InsuranceCard open a
 * follow-up step through setupSteps instead of selecting directly. Each follow-up choice ends in
 * selectCardType, in another step, or in a back item that calls start again, so subclasses must
 * cope with repeated showCardTypeList and setupSteps calls.
 */
package app.verify.ui

import androidx.annotation.StringRes
import app.navigation.dialog.ActionItem
import app.navigation.dialog.PositionedItem

abstract class CardTypeSelector(private val cardTypes: List<CardType>) {

    fun start() {

        // minus removes the first occurrence of InsuranceCardType1 from the list before the items
        // are built.
        cardTypes
                .minus(CardType.InsuranceCardType1)
                .map { cardType ->

                    ActionItem(cardType.titleRes) {

                        // InsuranceDoc asks whether the user has the document or a card, and
                        // InsuranceCard asks which kind of insurance card. Every other type is
                        // selected at once.
                        when (cardType) {
                            CardType.InsuranceDoc -> openSecondStep()
                            CardType.InsuranceCard -> showSelectInsuranceCardTypeDialog()
                            else -> selectCardType(cardType)
                        }
                    }
                }.also {

                    showCardTypeList(it)
                }
    }

    abstract fun selectCardType(type: CardType)

    abstract fun showCardTypeList(cards: List<ActionItem>)

    /**
     * Receives a title, a body text, two choices with icons and a back item.
     */
    internal abstract fun setupSteps(@StringRes titleRes: Int,
                            @StringRes textRes: Int,
                            first: PositionedItem,
                            second: PositionedItem,
                            third: ActionItem)

    private fun showSelectInsuranceCardTypeDialog() {

        setupSteps(

                R.string.insurance_card_type_dialog_title,
                R.string.insurance_card_type_dialog_text,

                PositionedItem(
                        ActionItem(R.string.insurance_card_type_1_option) {
                            selectCardType(CardType.InsuranceCardType1)
                        }, R.drawable.ic_insurance_card_type_1),

                PositionedItem(
                        ActionItem(R.string.insurance_card_option) {
                            selectCardType(CardType.InsuranceCard)
                        }, R.drawable.ic_insurance_card),

                ActionItem(R.string.card_type_back) {
                    start()
                }
        )
    }

    private fun openSecondStep() {

        setupSteps(

                R.string.insurance_doc_dialog_title,
                R.string.insurance_doc_dialog_text,

                PositionedItem(
                        ActionItem(R.string.insurance_doc_option) {
                            selectCardType(CardType.InsuranceDoc)
                        }, R.drawable.ic_insurance_doc),

                PositionedItem(
                        ActionItem(R.string.insurance_doc_dialog_card_option) {
                            // Picking the card here chains into the insurance card dialog, so the
                            // deepest path is document step, card step, then selection. Back from
                            // either step returns to the full list, not to the previous step.
                            showSelectInsuranceCardTypeDialog()
                        }, R.drawable.ic_insurance_card_choice),

                ActionItem(R.string.card_type_back) {
                    start()
                }
        )
    }
}
