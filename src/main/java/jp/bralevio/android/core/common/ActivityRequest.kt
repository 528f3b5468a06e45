/*
 * Lists activity request kinds; index is the ordinal, so reordering or inserting entries shifts
 * every later index.
 */
package jp.bralevio.android.core.common

enum class ActivityRequest {
    DEFAULT,
    POST_SHOW_SELECTED_IMAGES,
    FIRST_POST_PROMOTE,
    TERMS_OF_USE,
    ID_CARD_CHECK_SUBMIT,
    IN_APP_REPORT,
    GET_IMAGE,
    GET_IMAGES,
    ID_CARD_CHECK_CAMERA,
    LINE_CONNECT,
    LINE_LOGIN,
    AUDIO_PICK,
    PHONE_NUMBER_CHECK;

    val index = ordinal
}
