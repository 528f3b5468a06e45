/*
 * Request body carrying a nullable array of attachment message ids to mark as read.
 */
package jp.bralevio.android.core.api

import androidx.annotation.Keep

@Keep
class ReadAttachmentRequest(val attachmentMsgIds: LongArray? = null) {
}
