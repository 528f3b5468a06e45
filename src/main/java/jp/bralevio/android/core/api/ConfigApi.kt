/*
 * Declares Retrofit GETs for the app configuration and the banned words, and each returns an
 * RxJava Single.
 */
package jp.bralevio.android.core.api

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path

interface ConfigApi {
    @GET("api/apps/{app}")
    fun getAppConfig(@Path("app") app: String): Single<ApplicationConfigResponse>

    @GET("api/banned_words")
    fun getBanWords(): Single<BanWordsResponse>
}
