/*
 * Builds a one-line profile summary for a User from a gender label, place and age, drops the
 * missing parts, and joins the rest with a separator.
 */
package jp.bralevio.android.core.model

import android.content.res.Resources
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.model.realm.User

/**
 * ユーザー情報
 * 例) 女性 ・ 北海道 ・ 18歳
 */
private fun User.createStatusTextComponents(
    resources: Resources,
    featureConfig: FeatureConfig
) = listOfNotNull(
    if (featureConfig.showGender()) {
        // Gender is shown only when the config allows it and the code is female or male; any other
        // code gives null, which listOfNotNull drops.
        when (gender) {
            Gender.FEMALE.code -> resources.getString(StringRes.gender_female)
            Gender.MALE.code -> resources.getString(StringRes.gender_male)
            else -> null
        }
    } else null,
    place?.takeIf { it.isNotEmpty() },
    age.takeIf { it != 0 }
)

fun User.statusText(
    resources: Resources,
    featureConfig: FeatureConfig,
    separator: String = resources.getString(StringRes.core_user_status_text_separator)
): String {
    val componentTexts = createStatusTextComponents(resources, featureConfig)
    // If all parts are missing (gender hidden, place empty, age 0), the not-set text is returned
    // rather than an empty string.
    return if (componentTexts.isNotEmpty()) {
        componentTexts.joinToString(separator)
    } else resources.getString(StringRes.common_not_set)
}
