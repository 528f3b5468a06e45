package jp.bralevio.android.core

/**
 * Where a RegionSaver keeps the region picked on SelectRegionActivity.
 */
class RegionPreferences
