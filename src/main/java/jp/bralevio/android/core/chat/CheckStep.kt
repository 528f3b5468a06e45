/*
 * Defines three check steps, each carrying four resource ids, where the first slot receives
 * drawable ids and IdCardCheckChecking stores 0 as its last one. resolveText maps each step to an
 * Int.
 */
package jp.bralevio.android.core.chat

import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.DrawableRes
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.animation.ListItemPadding

enum class CheckStep(val titleRes: Int, val messageRes: Int, val actionRes: Int, val skipRes: Int) {
	IdCardCheckRequired(
		DrawableRes.check_required,
		StringRes.id_card_check_required_message,
		StringRes.id_card_check_required_action,
		StringRes.id_card_check_required_skip
	),
	IdCardCheckChecking(
		DrawableRes.check_in_progress,
		StringRes.id_card_check_checking_message,
		StringRes.id_card_check_checking_action,
		0
	),
	PhoneNumberCheck(
		DrawableRes.check_required,
		StringRes.phone_number_check_message,
		StringRes.phone_number_check_action,
		StringRes.phone_number_check_skip
	);

	/**
	 * Two steps read from the passed ListItemPadding, and PhoneNumberCheck ignores it and returns
	 * a fixed ColorRes value.
	 */
	fun resolveText(config: ListItemPadding): Int {
		return when (this) {
			IdCardCheckRequired -> config.paddingTop
			IdCardCheckChecking -> config.paddingStart
			PhoneNumberCheck -> ColorRes.phone_number_check
		}
	}
}
