package jp.bralevio.idcardcheck.api.response

import androidx.annotation.Keep

/**
 * The identity service's answer to an ID-card submission; callers read nothing from it.
 */
@Keep
class IdCardCheckStatusResponse
