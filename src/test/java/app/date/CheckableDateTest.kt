/*
 * Tests CheckableDate.validate against an inclusive 18 to 100 age range, with birth years counted
 * back from the current year so the cases hold in any year; the three strings passed are the
 * messages for an invalid date, too young and too old.
 */
package app.date

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar

class CheckableDateTest {

    @Test
    fun ageRange() {
        val year = Calendar.getInstance().get(Calendar.YEAR)
        fun check(y: Int, m: String = "1", d: String = "1") =
            CheckableDate(y.toString(), m, d).validate(18..100, "invalid", "young", "old")

        // only calendar years count, both bounds inclusive
        assertEquals(null, check(year - 18))
        assertEquals(null, check(year - 100))
        assertEquals("young", check(year - 17))
        assertEquals("old", check(year - 101))
        // A birth year in the future is reported as invalid rather than too young.
        assertEquals("invalid", check(year + 1))
        // February 30 does not exist, so the date is invalid even though a 20-year age fits the
        // range.
        assertEquals("invalid", check(year - 20, "2", "30"))
        // a part that is not a number reports nothing
        assertEquals(null, CheckableDate("", "1", "1").validate(18..100, "invalid", "young", "old"))
    }
}
