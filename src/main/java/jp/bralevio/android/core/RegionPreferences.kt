/*
 * Stores one nullable string in a Kotpref-backed preferences file named by kotprefName; null means
 * no region has been saved.
 */
package jp.bralevio.android.core

import android.content.Context
import com.chibatching.kotpref.KotprefModel

/**
 * Where a RegionSaver keeps the region picked on SelectRegionActivity.
 */
class RegionPreferences(context: Context) : KotprefModel(context) {
    override val kotprefName: String = "region_preferences"

    var region: String? by nullableStringPref()
}
