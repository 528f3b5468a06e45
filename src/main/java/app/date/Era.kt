/*
 * Japanese eras listed newest first, an order toEraYear relies on; start months are zero-based, so
 * 4 means May.
 */
package app.date

import java.util.GregorianCalendar

enum class Era(val japaneseName: String, val startDate: GregorianCalendar) {
    REIWA("令和", GregorianCalendar(2019, 4, 1)),
    HEISEI("平成", GregorianCalendar(1989, 0, 8)),
    SHOWA("昭和", GregorianCalendar(1926, 11, 25)),
    TAISHO("大正", GregorianCalendar(1912, 6, 30)),
    MEIJI("明治", GregorianCalendar(1868, 0, 1))
}
