package jp.bralevio.android.core.api

import e.a.b_2
import i.c0
import retrofit2.z.a
import retrofit2.z.p
import retrofit2.z.y

/**
 * The upload destination is passed in by the caller on every request.
 */
interface FileUploadApi {
    @p
    fun uploadFile(@y url: String, @a body: c0): b_2
}
