/*
 * A hashtag and its post count, defaulting to an empty tag and zero.
 */
package jp.bralevio.android.core.hashtag

class TagCount(
    val tag: String = "",
    val count: Int = 0
)
