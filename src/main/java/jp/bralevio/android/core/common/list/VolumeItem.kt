package jp.bralevio.android.core.common.list

/**
 * Only carries values; nothing here keeps currentPercentage within maxPercentage.
 */
class VolumeItem(
    val currentPercentage: Int,
    val maxPercentage: Int,
    val onVolumePercentageChange: (Int) -> Unit,
)
