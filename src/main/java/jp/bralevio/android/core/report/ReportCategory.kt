/*
 * Lists the reasons a report can be filed under, each with a title string resource and a numeric
 * id. Impersonation has no id and is handed to the view by ReportPresenterImpl.submit instead.
 */
package jp.bralevio.android.core.report

import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.model.Identifiable

enum class ReportCategory(private val titleRes: Int): Identifiable {
    UNPLEASANT_CONTENT(StringRes.report_category_unpleasant_content),
    SPAM(StringRes.report_category_spam),
    ILLEGAL_CONDUCT(StringRes.report_category_illegal_conduct),
    IMPERSONATION(StringRes.report_category_impersonation),
    OTHER(StringRes.report_category_other);

    override val id: Long
        get() = when (this) {
            UNPLEASANT_CONTENT -> 0L
            SPAM -> 1L
            ILLEGAL_CONDUCT -> 2L
            // Reading id on this value throws, so callers must check isImpersonation first.
            IMPERSONATION -> throw IllegalStateException("Should never be sent to API")
            OTHER -> 3L
        }

    fun getTitleRes() = titleRes
    val isImpersonation: Boolean
        get() {
            return this == IMPERSONATION
        }
}
