/*
 * Parses dot-separated non-negative integers into a comparable, hashable version. parse drops
 * trailing zeros, so "1.2.0" equals "1.2". compareTo pads the shorter list with zeros, in line
 * with equals.
 */
package app.navigation

import kotlin.math.max

/**
 * Dot-separated numeric version; trailing zero segments are ignored.
 */

class AppVersion private constructor(
    private val segments: List<Int>
) : Comparable<AppVersion> {

    companion object {

        /**
         * Returns null for any non-numeric segment, e.g. "1..2" or "", and for negative segments.
         */
        fun parse(string: String): AppVersion? {
            val segments = runCatching {
                string.split(".")
                    .map { it.toInt() }
            }.getOrNull() ?: return null

            if (segments.any { it < 0 }) return null

            return AppVersion(segments.dropLastWhile { it == 0 })
        }
    }

    override fun compareTo(other: AppVersion): Int {
        val length = max(this.segments.size, other.segments.size)

        // For example, [1,2] against [1,10] ties at index 0, then 2 < 10 gives -1.
        for (i in 0 until length) {
            val other = if (i in other.segments.indices) other.segments[i] else 0
            val given = if (i in this.segments.indices) this.segments[i] else 0

            when {
                given < other -> return -1
                given > other -> return 1
            }
        }

        return 0
    }

    override fun equals(other: Any?): Boolean {
        return (other is AppVersion) && (this.segments == other.segments)
    }

    override fun hashCode(): Int {
        return segments.hashCode()
    }
}
