/*
 * Plain holder of a row's icon, title, paddings and click callback.
 */
package jp.bralevio.android.core.common.list

class ActionRow(
    val iconRes: Int,
    val titleRes: Int,
    val paddingStart: Int,
    val paddingEnd: Int,
    val paddingTop: Int,
    val onItemClick: () -> Unit,
)
