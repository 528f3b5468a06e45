package jp.bralevio.android.core.common.list

/**
 * Padding values and resource ids are stored as given; nothing here validates them.
 */
class ActionRow(
    val paddingTop: Int,
    val paddingEnd: Int,
    val paddingStart: Int,
    val iconRes: Int,
    val titleRes: Int,
    val onItemClick: () -> Unit,
)
