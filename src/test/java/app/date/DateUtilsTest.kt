/*
 * Tests the date helpers: duration strings and localized time spans, relative times, Japanese era
 * dates, ages parsed with a given format, and same-day checks. Robolectric supplies real
 * resources, so the expected time-span strings are built from the same string resources rather
 * than hard-coded.
 */
package app.date

import android.app.Application
import app.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // the helpers need no app start
class DateUtilsTest {

    @Test
    fun durations() {
        // 90061000 ms is 86400000 + 3600000 + 60000 + 1000, one each of day, hour, minute and
        // second.
        assertEquals("01:01:01:01", formatDuration(90061000))
        // Leading zero units are dropped, but minutes and seconds always stay, so 0 gives "00:00".
        assertEquals("01:01:01", formatDuration(3661000))
        assertEquals("01:01", formatDuration(61000))
        assertEquals("00:00", formatDuration(0))

        val res = RuntimeEnvironment.getApplication().resources
        fun unit(id: Int, value: String) = res.getString(id, value)
        val sep = res.getString(R.string.common_timespan_separator)
        assertEquals(
            listOf(
                unit(R.string.common_timespan_days, "1"), unit(R.string.common_timespan_hours, "1"),
                unit(R.string.common_timespan_minutes, "1"), unit(R.string.common_timespan_seconds, "1")
            ).joinToString(sep),
            formatTimeSpan(90061000, res)
        )
        // below one unit rounds up to it; larger zero units are left out, smaller ones kept
        assertEquals(unit(R.string.common_timespan_seconds, "1"), formatTimeSpan(500, res))
        // 2 h 59 s with MINUTES as the smallest unit gives 2 hours and 0 minutes: the 59 s below
        // the smallest unit are dropped rather than rounded, the zero minutes are kept, and '*'
        // wraps each number.
        assertEquals(
            unit(R.string.common_timespan_hours, "*2*") + sep + unit(R.string.common_timespan_minutes, "*0*"),
            formatTimeSpan(TimeUnit.HOURS.toMillis(2) + 59000, res, TimeUnit.MINUTES, '*')
        )
        // A span of zero still gives one unit, the smallest one, with the value 0.
        assertEquals(unit(R.string.common_timespan_minutes, "0"), formatTimeSpan(0, res, TimeUnit.MINUTES))
    }

    @Test
    fun relativeTimes() {
        // One shared now keeps each offset exact, so no span falls across a unit boundary.
        val now = Clock.currentMillis()
        assertEquals("3 hr. ago", relativeTimeSpan(now - TimeUnit.HOURS.toMillis(3), now).toString())
        assertEquals("5 min. ago", relativeTimeSpan(now - TimeUnit.MINUTES.toMillis(5), now).toString())
        assertEquals("In 2 days", relativeTimeSpan(now + TimeUnit.DAYS.toMillis(2), now).toString())
        // This overload reads the clock itself; 7200 s is two hours.
        assertEquals("2 hr. ago", relativeTimeFromSeconds(Clock.currentSeconds() - 7200).toString())
    }

    @Test
    fun dates() {
        // Month numbers are zero-based, so 4 is May; these three cases lie on the first day of an
        // era and on the day before it.
        assertEquals("令和1年5月1日", GregorianCalendar(2019, 4, 1).formatJapaneseDate())
        assertEquals("平成1年1月8日", GregorianCalendar(1989, 0, 8).formatJapaneseDate())
        assertEquals("昭和64年1月7日", GregorianCalendar(1989, 0, 7).formatJapaneseDate())
        // A date before the earliest known era gives null.
        assertEquals(null, GregorianCalendar(1867, 11, 31).formatJapaneseDate())

        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // Formats the date that lies the given number of years back, moved by the given number of
        // days.
        fun yearsAgo(years: Int, days: Int = 0) = format.format(
            Calendar.getInstance().apply { add(Calendar.YEAR, -years); add(Calendar.DAY_OF_MONTH, days) }.time
        )
        assertEquals(20, format.calculateAge(yearsAgo(20)))
        // One day short of the twentieth birthday, so the age is still 19.
        assertEquals(19, format.calculateAge(yearsAgo(20, 1)))
        // A birth date of tomorrow gives null, not a negative age.
        assertEquals(null, format.calculateAge(yearsAgo(0, 1)))
        assertEquals(null, format.calculateAge("not a date"))

        val morning = GregorianCalendar(2020, 4, 1, 0, 1).time
        assertEquals(true, morning.isSameDay(GregorianCalendar(2020, 4, 1, 23, 59).time))
        // Same month and day in another year is not the same day, so the year is compared too.
        assertEquals(false, morning.isSameDay(GregorianCalendar(2021, 4, 1, 0, 1).time))
    }
}
