package jp.bralevio.android.core.api

import e.a.y
import retrofit2.z.f_2
import retrofit2.z.t

interface CassandraApi {
    /**
     * When callers omit them, fromTimestamp defaults to null and number to 50.
     */
    @f_2("api/v2/user_activities")
    fun getUserActivities(@t("application") application: String,
                          @t("from_timestamp") fromTimestamp: Long? = null,
                          @t("number") number: Int? = 50
    ): y<UserActivitiesResponse>
}
