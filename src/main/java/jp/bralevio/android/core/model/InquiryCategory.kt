/*
 * Lists inquiry categories, each pairing a string resource id with a key string, and maps a
 * resource id back to its category.
 */
package jp.bralevio.android.core.model

import jp.bralevio.android.core.StringRes

/**
 * お問い合わせカテゴリ
 */
enum class InquiryCategory(val resId: Int, val key: String) {
    /**
     * 禁止行為について
     */
    PROHIBITED_BEHAVIOR(StringRes.inquiry_category_prohibited_behavior, "prohibited_behavior"),

    /**
     * 身分証のチェックについて
     */
    ID_CARD_CHECK(StringRes.inquiry_category_id_card_check, "id_verification"),

    /**
     * 不具合報告
     */
    BUG_REPORT(StringRes.inquiry_category_bug_report, "bug_report"),

    /**
     * 通知がこない
     */
    NOTIFICATIONS_NOT_RECEIVED(StringRes.inquiry_category_notifications_not_received, "notifications"),

    /**
     * 使いかたについて
     */
    HOW_TO_USE_APP(StringRes.inquiry_category_how_to_use_app, "how_to_use"),

    /**
     * 古いアカウントの削除
     */
    DELETE_OLD_ACCOUNT(StringRes.inquiry_category_delete_old_account, "delete_old_account"),

    /**
     * アカウントが削除・停止された
     */
    ACCOUNT_DELETED(StringRes.inquiry_category_account_deleted, "banned"),

    /**
     * アカウントが一時停止された
     */
    ACCOUNT_TEMPORARY_BANNED(StringRes.inquiry_category_account_temporary_banned, "temporary_banned"),

    /**
     * その他
     */
    OTHER(StringRes.inquiry_category_other, "other");

    companion object {
        /**
         * Scans entries in declaration order and returns the first whose resId matches. An unknown
         * id falls back to OTHER, so callers never get null. If two entries shared a resource id,
         * the earlier one would win.
         */
        fun fromResId(resId: Int): InquiryCategory {
            return values().firstOrNull { it.resId == resId } ?: OTHER
        }
    }
}
