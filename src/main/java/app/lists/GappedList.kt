/*
 * Gives a read-only view of sourceItems with generated items inserted. The first generated item
 * sits at position startGap, and another follows every gap source items. A generated item only
 * appears when a source item comes after it, and positions are worked out on each access.
 */
package app.lists

/**
 * Insert gaps in a [sourceItems] every [gap] items from the [startGap] provided by [getGapItem].
 */
class GappedList(
    private val sourceItems: List<Any>,
    private val startGap: Int,
    private val gap: Int,
    private val getGapItem: (index: Int) -> Any,
) : AbstractList<Any>() {
    init {
        check(startGap >= 0) { "startGap must be >= 0" }
        check(gap > 0) { "gap must be > 0" }
    }

    /**
     * Counts gaps by ceiling division. For example, with startGap 2 and gap 3, inclusive index 7
     * gives adjusted 6, and ceil(6/4) = 2, so get maps it to source item 5.
     */
    private fun countGapsBefore(index: Int, isInclusive: Boolean): Int {
        if (index < startGap - 1) return 0
        val adjustedIndex = index - startGap + 1
        val swipeFullSize = gap + if (isInclusive) 1 else 0
        return (adjustedIndex / swipeFullSize + if (adjustedIndex % swipeFullSize == 0) 0 else 1).coerceAtLeast(0)
    }

    private fun toItemsIndex(index: Int) =
        if (sourceItems.isEmpty()) -1 else (index - countGapsBefore(index, true)).coerceIn(0, sourceItems.size - 1)

    /**
     * Using gap as the divisor counts only gaps that are followed by a source item. With 6 items,
     * startGap 2 and gap 3, that gives 2 gaps and size 8.
     */
    override val size: Int get() = sourceItems.size + countGapsBefore(sourceItems.size - 1, false)
    override fun get(index: Int): Any {
        return if (index >= startGap && (index - startGap) % (gap + 1) == 0) {
            getGapItem((index - startGap) / (gap + 1))
        } else {
            sourceItems[toItemsIndex(index)]
        }
    }
}
