package jp.bralevio.android.core.common.list

/**
 * Only carries values; titleRes is the row's label, and nothing here keeps percentage within 0–100.
 */
class VolumeItem(
    val titleRes: Int,
    val percentage: Int,
    val onVolumePercentageChange: (Int) -> Unit,
)
