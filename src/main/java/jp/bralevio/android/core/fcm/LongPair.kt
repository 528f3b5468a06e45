package jp.bralevio.android.core.fcm

/**
 * Pairのlongバージョン
 */
internal class LongPair(val first: Long, val second: Long)
