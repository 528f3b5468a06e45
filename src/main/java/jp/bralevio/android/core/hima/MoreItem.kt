/*
 * Marker entry with no data, matched by MoreItemView purely by its type.
 */
package jp.bralevio.android.core.hima

class MoreItem
