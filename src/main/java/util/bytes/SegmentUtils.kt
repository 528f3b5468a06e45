/*
 * Binary search over a sorted IntArray range, used to find which entry of x() a position falls in.
 */
@file:JvmName("c_2")

package util.bytes

import j.x

fun IntArray.binarySearch(value: Int, fromIndex: Int, toIndex: Int): Int {
    var left = fromIndex
    var right = toIndex - 1
    while (left <= right) {
        val mid = (left + right) ushr 1
        val midVal = this[mid]
        when {
            midVal < value -> left = mid + 1
            midVal > value -> right = mid - 1
            else -> return mid
        }
    }
    // Not found: encodes the insertion point.
    return -left - 1
}

fun x.segment(i: Int): Int {
    val segmentIndex = this.x().binarySearch(i + 1, 0, this.y().size)
    // Searches for i + 1: for x() = [3, 7, 10], i = 3 misses (returns -2) and inv() gives 1, while
    // i = 2 finds 0.
    return if (segmentIndex >= 0) segmentIndex else segmentIndex.inv()
}
