/*
 * Declares a Retrofit GET that returns user activities as an RxJava Single.
 */
package jp.bralevio.android.core.api

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface CassandraApi {
    /**
     * Retrofit drops a null fromTimestamp from the query, and Kotlin callers get 50 for number
     * unless they pass another value.
     */
    @GET("api/v2/user_activities")
    fun getUserActivities(@Query("application") application: String,
                          @Query("from_timestamp") fromTimestamp: Long? = null,
                          @Query("number") number: Int? = 50
    ): Single<UserActivitiesResponse>
}
