/*
 * Builds one Retrofit instance for the given base URL and hands out the UserIdentityApi proxy
 * created from it. Gson maps snake_case JSON to camelCase fields, and OkHttp logs full bodies only
 * when enableLogging is set.
 */
package jp.bralevio.idcardcheck.api

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import java.util.concurrent.TimeUnit

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class IdCardCheckApiClient(
    baseUrl: String,
    private val enableLogging: Boolean,
) {
    /**
     * Maps field names such as createdAt to created_at in both directions; it must stay above
     * retrofit, because property initializers run in declaration order.
     */
    private val gson: Gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .create()

    /**
     * Scalars is added before Gson, so String parts and bodies go out as plain text rather than as
     * JSON-quoted strings.
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .client(createHttpClient())
        .build()

    private val api: UserIdentityApi = retrofit.create(UserIdentityApi::class.java)

    private fun createHttpClient(): OkHttpClient {
        val interceptor = HttpLoggingInterceptor().apply {
            level = if (enableLogging) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        }
        return OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    fun getApi(): UserIdentityApi = api
}
