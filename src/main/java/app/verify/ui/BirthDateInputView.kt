/*
 * Wraps three year, month and day fields plus a title and an info label for birth date entry.
 * dateChanges merges the edits of all three fields into one stream of CheckableDate values.
 * setDate writes a date back into the fields. showInfo fills the info label with an optional
 * formatted date, an optional colored error and a colored info message.
 */
package app.verify.ui

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorRes
import app.date.CheckableDate
import app.date.formatJapaneseDate
import com.jakewharton.rxbinding3.widget.textChanges
import io.reactivex.Observable
import jp.bralevio.common.view.getColorFromContext
import java.util.GregorianCalendar

class BirthDateInputView(textTitle: TextView,
                         private val editYear: EditText,
                         private val editMonth: EditText,
                         private val editDay: EditText,
                         private val textInfo: TextView,
                         titleRes: Int,
                         @param:ColorRes private val infoColorRes: Int,
                         @param:ColorRes private val warningColorRes: Int) {

    init {

        textTitle.setText(titleRes)
    }

    /**
     * The changed text passed in is ignored and all three fields are read again, so each emission
     * holds the full current date, whichever field changed.
     */
    private fun buildDate(it: CharSequence): CheckableDate {

        return CheckableDate(editYear.text.toString(),
                editMonth.text.toString(),
                editDay.text.toString())
    }

    private fun observableFrom(editText: EditText): Observable<CharSequence> {

        // Dropping the value emitted on subscription means nothing is emitted until a field's text
        // actually changes.
        return editText.textChanges()
                .skipInitialValue()
    }


    fun dateChanges(): Observable<CheckableDate> {

        return Observable.merge(
                observableFrom(editYear),
                observableFrom(editMonth),
                observableFrom(editDay)
        ).map { this.buildDate(it) }
    }

    /**
     * Each setText fires the fields' text watchers, so a dateChanges subscriber receives three
     * emissions here, and the first two are built from a partly updated date.
     */
    fun setDate(date: CheckableDate) {

        editYear.setText(date.yearText)
        editMonth.setText(date.monthText)
        editDay.setText(date.dayText)
    }

    fun showInfo(info: String,
                 calendar: GregorianCalendar?,
                 error: String?) {

        val context = textInfo.context
        val builder = SpannableStringBuilder()

        if (calendar != null) {

            // A null result adds no date segment, and the label then starts with the error or the
            // info.
            val text = calendar.formatJapaneseDate()

            if (text != null) {

                val date = "($text)"
                builder.append(date)
            }
        }

        if (error != null) {

            // A blank-line separator is added only after earlier content. With a date, an error
            // and info, the label reads "(date)", a blank line, the error, a blank line, then the
            // info; with neither date nor error it holds the info alone.
            val breaks = if (builder.isEmpty()) "" else "\n\n"
            builder.append(breaks)

            val span: Any = ForegroundColorSpan(context.getColorFromContext(warningColorRes))
            // The start is taken after the separator, so only the error text itself gets the
            // warning color.
            val start = builder.length

            builder.append(error)
            builder.setSpan(span, start, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        val breaks = if (builder.isEmpty()) "" else "\n\n"
        builder.append(breaks)

        builder.apply {

            val span: Any = ForegroundColorSpan(context.getColorFromContext(infoColorRes))
            val start = builder.length

            builder.append(info)
            builder.setSpan(span, start, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        textInfo.text = builder
    }
}
