/*
 * Holds a year, month and day typed as text and checks them as a real calendar date, then rates
 * the year against a range of years back from now. Parsing and the validity check run once at
 * construction in declaration order, so the parsed values must stay declared above isValid and
 * calendar.
 */
package app.date

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

data class CheckableDate(
    val yearText: String,
    val monthText: String,
    val dayText: String
) {
    private val yearValue = yearText.toIntOrNull()
    private val monthValue = monthText.toIntOrNull()
    private val dayValue = dayText.toIntOrNull()

    private val isValid = yearValue != null && monthValue != null && dayValue != null &&
        isValidDate(yearValue, monthValue, dayValue)

    val calendar = if (isValid) {
        // Calendar months are zero-based, so a typed 5 becomes index 4, May.
        GregorianCalendar(yearValue!!, monthValue!! - 1, dayValue!!)
    } else {
        null
    }

    private fun isValidDate(year: Int, month: Int, day: Int): Boolean {
        return try {
            // Non-lenient parsing rejects input like 2023 2 30 instead of rolling it into March.
            val format = SimpleDateFormat("yyyy MM dd", Locale.getDefault()).apply {
                isLenient = false
            }
            format.parse("$year $month $day")
            true
        } catch (e: Exception) {
            false
        }
    }

    fun validate(
        validYearRange: IntRange,
        errorInvalid: String,
        errorTooNew: String,
        errorTooOld: String
    ): String? {

        yearValue ?: return null
        monthValue ?: return null
        dayValue ?: return null
        val checkCal = GregorianCalendar()
        checkCal.timeInMillis = Clock.currentMillis()
        // Only years are compared. With range 18..100, a year of 2010 checked in 2024 gives diff
        // 14, which is below 18, so the result is errorTooNew.
        val diff = checkCal.get(Calendar.YEAR) - yearValue

        return if (!isValid || diff < 0) {
            errorInvalid
        } else if (diff < validYearRange.first) {
            errorTooNew
        } else if (diff > validYearRange.last) {
            errorTooOld
        } else {
            null
        }
    }
}
