/*
 * Tests the list helpers: insertGaps places generated items such as ads between feed items, and
 * insertItemAt and insertItemsAt give lists with items placed at an index.
 */
package app.lists

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class ListExtensionsTest {

    @Test
    fun feedAdGaps() {
        // a gap at startGap, then after every `gap` items; none after the last item
        val items = (0..9).toList()
        // With startGap 1 and gap 3, gaps come after items 0, 3 and 6, and the generator receives
        // 0, 1 and 2; a gap after item 9 would follow the last item, so it is left out.
        val gapped = items.insertGaps(1, 3) { "ad$it" }
        assertEquals(listOf(0, "ad0", 1, 2, 3, "ad1", 4, 5, 6, "ad2", 7, 8, 9), gapped.toList())
        // startGap 0 puts the first gap before the first item.
        assertEquals(listOf("ad0", 0, 1), listOf(0, 1).insertGaps(0, 3) { "ad$it" }.toList())
        assertEquals(emptyList<Any>(), emptyList<Any>().insertGaps(1, 3) { "ad" }.toList())
    }

    @Test
    fun insertion() {
        val items = listOf<Any>("a", "b", "c")
        assertEquals(listOf("h", "a", "b", "c"), items.insertItemAt("h", 0).toList())
        assertEquals(listOf("a", "b", "c", "f"), items.insertItemAt("f").toList())
        assertEquals(listOf("a", "x", "y", "b", "c"), items.insertItemsAt(listOf("x", "y"), 1).toList())
        // Inserting nothing returns the same list instance, not a copy.
        assertSame(items, items.insertItemsAt(emptyList(), 1))
        // Index 3 equals the size and appends, while 4 is rejected with this exact message.
        assertEquals(
            "index must be in 0..3",
            runCatching { items.insertItemAt("z", 4) }.exceptionOrNull()?.message
        )
    }
}
