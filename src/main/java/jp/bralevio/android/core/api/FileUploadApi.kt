/*
 * Declares a Retrofit PUT that sends a raw body to a URL passed with each call.
 */
package jp.bralevio.android.core.api

import io.reactivex.Completable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.PUT
import retrofit2.http.Url

interface FileUploadApi {
    @PUT
    fun uploadFile(@Url url: String, @Body body: RequestBody): Completable
}
