package jp.bralevio.android.core.model

/**
 * お知らせのタイプ
 */
enum class AnnouncementType {
    /**
     * ニュース
     */
    NEWS,

    /**
     * 身分証チェック
     */
    ID_CARD_CHECK
}
