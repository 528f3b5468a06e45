/*
 * Date and time helpers for parsing and age calculation, Japanese era conversion and formatting,
 * same-day checks, and turning millisecond spans into clock-style or localized text. The span
 * formatters share the private part helpers, which split a span into whole days and the leftover
 * hours, minutes and seconds. Every read of the current moment goes through Clock.
 */
package app.date

import android.content.res.Resources
import android.text.format.DateUtils

import app.R

import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.concurrent.TimeUnit

fun DateFormat.calculateAge(birthDateString: String): Int? {
    val date = birthDateString.parseDate(this) ?: return null

    val birth = date.toCalendar()
    val today = Calendar.getInstance()
    today.timeInMillis = Clock.currentMillis()

    // Take the year difference, then subtract one if this year's birthday has not come yet: born
    // 2000-06-15 and checked on 2024-06-14 gives 24, then 23. A negative age, meaning a future
    // birth date, yields null.
    var age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
    if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || today.get(Calendar.MONTH) == birth.get(
            Calendar.MONTH
        ) && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)
    ) {
        age--
    }
    return if (age >= 0) age else null
}

fun GregorianCalendar.toEraYear(): Pair<Era, Int>? {
    // Eras are tried in declaration order, newest first, so the first start date not after this
    // calendar wins: 2020-03-01 gives REIWA and year 2020-2019+1 = 2.
    enumValues<Era>().forEach { era ->
        if (this >= era.startDate) {
            return Pair(era, this.get(Calendar.YEAR) - era.startDate.get(Calendar.YEAR) + 1)
        }
    }
    return null
}

private fun daysPart(l: Long): Long {
    return TimeUnit.MILLISECONDS.toDays(l)
}

private fun hoursPart(l: Long): Long {
    return TimeUnit.MILLISECONDS.toHours(l) % TimeUnit.DAYS.toHours(1)
}

private fun minutesPart(l: Long): Long {
    return TimeUnit.MILLISECONDS.toMinutes(l) % TimeUnit.HOURS.toMinutes(1)
}

private fun secondsPart(l: Long): Long {
    return TimeUnit.MILLISECONDS.toSeconds(l) % TimeUnit.MINUTES.toSeconds(1)
}

fun Date.isSameDay(other: Date): Boolean {

    val cal1 = Calendar.getInstance()
    cal1.time = this

    val cal2 = Calendar.getInstance()
    cal2.time = other

    // Compared by year and day of year in the default time zone.
    return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) &&
        (cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR))
}

fun formatDuration(l: Long): String {
    // Leading units are dropped while zero: 90061000 ms prints 01:01:01:01 and 3725000 ms prints
    // 01:02:05.
    return if (daysPart(l) > 0) {
        String.format(
            "%02d:%02d:%02d:%02d",
            daysPart(l),
            hoursPart(l),
            minutesPart(l),
            secondsPart(l)
        )
    } else if (hoursPart(l) > 0) {
        String.format(
            "%02d:%02d:%02d",
            hoursPart(l),
            minutesPart(l),
            secondsPart(l)
        )
    } else {
        String.format("%02d:%02d", minutesPart(l), secondsPart(l))
    }
}

private fun wrapWith(value: Long, wrapper: String): String {
    return "${wrapper}${value}${wrapper}"
}

fun formatTimeSpan(
    l: Long,
    resources: Resources,
    minimumTimeUnit: TimeUnit = TimeUnit.SECONDS,
    decorator: Char? = null
): String = run {

    require(l >= 0)
    require(minimumTimeUnit in setOf(TimeUnit.SECONDS, TimeUnit.MINUTES))

    // A positive span shorter than the smallest shown unit rounds up to one unit, so 500 ms shows
    // one second instead of zero. Hours and minutes still appear as zero once any larger unit is
    // nonzero, and seconds appear whenever the minimum unit is seconds.
    val l2 = if (l > 0) l.coerceAtLeast(minimumTimeUnit.toMillis(1)) else 0

    val days = TimeUnit.MILLISECONDS.toDays(l2)
    val hours = hoursPart(l2)
    val mins = minutesPart(l2)
    val secs = secondsPart(l2)
    val ct = decorator?.toString() ?: ""

    return listOfNotNull(
        resources.getString(R.string.common_timespan_days, wrapWith(days, ct)).takeIf { days > 0 },
        resources.getString(R.string.common_timespan_hours, wrapWith(hours, ct)).takeIf { days > 0 || hours > 0 },
        resources.getString(R.string.common_timespan_minutes, wrapWith(mins, ct)).takeIf { minimumTimeUnit == TimeUnit.MINUTES || days > 0 || hours > 0 || mins > 0 },
        resources.getString(R.string.common_timespan_seconds, wrapWith(secs, ct)).takeIf { minimumTimeUnit == TimeUnit.SECONDS }
    ).joinToString(resources.getString(R.string.common_timespan_separator))
}

fun relativeTimeSpan(l: Long, to: Long = Clock.currentMillis()): CharSequence =
    DateUtils.getRelativeTimeSpanString(l, to, 0, DateUtils.FORMAT_ABBREV_ALL)

fun relativeTimeFromSeconds(
    l: Long
) = relativeTimeSpan(
    TimeUnit.SECONDS.toMillis(l)
)

fun Date.toCalendar(): Calendar {
    val birth = Calendar.getInstance()
    birth.time = this
    return birth
}
fun String.parseDate(format: DateFormat): Date? {
    return runCatching {
        format.parse(this)
    }.getOrNull()
}
fun GregorianCalendar.formatJapaneseDate() = toEraYear()?.run {
    // Inside run, this is the era and year pair, so the calendar is reached through the labeled
    // receiver. The result is null for dates before the earliest era.
    val month = this@formatJapaneseDate.get(Calendar.MONTH) + 1
    val dayOfMonth = this@formatJapaneseDate.get(Calendar.DAY_OF_MONTH)
    "${first.japaneseName}${second}年${month}月${dayOfMonth}日"
}
