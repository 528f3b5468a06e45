/*
 * Shorthands that wrap a list in the lazy GappedList or InsertedList views.
 */
package app.lists

fun List<Any>.insertGaps(startGap: Int, gap: Int, getGapItem: (gap: Int) -> Any): List<Any> {
    return GappedList(this, startGap, gap, getGapItem)
}

fun List<Any>.insertItemAt(item: Any, index: Int = this.size): List<Any> {
    return insertItemsAt(listOf(item), index)
}

fun List<Any>.insertItemsAt(items: List<Any>, index: Int): List<Any> {
    // With empty items the receiver itself is returned, so no view is created and index goes
    // unchecked.
    return if (items.isEmpty()) this else InsertedList(this, items, index)
}
