/*
 * Retrofit endpoint that fetches the ID check request record as an Rx Single.
 */
package jp.bralevio.idcardcheck.api

import io.reactivex.Single

import jp.bralevio.idcardcheck.api.response.IdCardCheckRequestResponse

import retrofit2.http.GET

internal interface IdCardCheckApi {
    @GET("v1/users/id_check_requests")
    fun getIdCardCheckRequest(): Single<IdCardCheckRequestResponse>
}
