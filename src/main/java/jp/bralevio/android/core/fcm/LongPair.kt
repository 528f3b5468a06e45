package jp.bralevio.android.core.fcm

/**
 * Pairのlongバージョン
 */
class LongPair(val first: Long, val second: Long)
