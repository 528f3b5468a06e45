/*
 * Holds two string resource IDs, a title and a summary, for one intro row.
 */
package jp.bralevio.android.core.intro

import androidx.annotation.StringRes

class LabelPair(@StringRes val titleRes: Int, @StringRes val summaryRes: Int)
