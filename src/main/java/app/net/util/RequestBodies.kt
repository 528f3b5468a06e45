/*
 * Builds OkHttp request bodies from a file or path, always typed as JPEG.
 */
package app.net.util

import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

fun String.stringToRequestBody() = File(this).fileToRequestBody()

fun File.fileToRequestBody() = asRequestBody(MimeTypes.jpegType)
