/*
 * Pairs a drawable id with a string id for one VIP feature grid entry.
 */
package jp.bralevio.android.core.vip

data class VipFeature(val iconId: Int, val textId: Int)
