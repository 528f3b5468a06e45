/*
 * Contract for storing a chosen Language into a RegionPreferences instance.
 */
package jp.bralevio.android.core.region

import jp.bralevio.android.core.RegionPreferences
import jp.bralevio.android.core.model.Language

interface RegionSaver {
    fun saveRegion(preferences: RegionPreferences, region: Language)
}
