/*
 * Holds filename and url pairs; the list has no default, so it must be supplied.
 */
package jp.bralevio.android.core.api

import androidx.annotation.Keep

@Keep
class PresignedUrlsResponse(val presignedUrls: List<PresignedUrl>) {

    @Keep
    class PresignedUrl(val filename: String, val url: String)
}
