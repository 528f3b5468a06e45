/*
 * Holds OkHttp media types parsed once, for JPEG, MP4 and plain text.
 */
package app.net.util

import okhttp3.MediaType.Companion.toMediaType

object MimeTypes {
    val jpegType = "image/jpeg".toMediaType()
    private val mp4Type = "video/mp4".toMediaType()
    private val plainTextType = "text/plain".toMediaType()
}
