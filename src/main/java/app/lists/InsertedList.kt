/*
 * Presents extraItems spliced into sourceItems at one position, reading both lists on each get.
 * For example, source [a, b, c] with extras [x, y] at index 1 reads a, x, y, b, c.
 */
package app.lists

/**
 * Insert the [extraItems] into the [sourceItems] at [index] position, all others will be shifted after it.
 */
class InsertedList(
    private val sourceItems: List<Any>,
    private val extraItems: List<Any>,
    private val index: Int,
) : AbstractList<Any>() {
    init {
        check(index in 0..sourceItems.size) { "index must be in 0..${sourceItems.size}" }
    }

    override val size: Int get() = sourceItems.size + extraItems.size
    override fun get(index: Int): Any {
        return when {
            index < this.index && index >= 0 -> sourceItems[index]
            index >= this.index && index < this.index + extraItems.size -> extraItems[index - this.index]
            else -> sourceItems[index - extraItems.size]
        }
    }
}
