/*
 * Creates the Retrofit instance that API interfaces are generated from. It combines an OkHttp
 * client carrying the container's logging interceptor, plain-text and Gson converters, and an
 * RxJava 2 call adapter. Both the Gson instance and the HttpLoggingInterceptor come from the Koin
 * scope.
 */
package jp.bralevio.android.core.di

import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object RetrofitDefinition : Function2<Scope, DefinitionParameters, Retrofit> {

    override fun invoke(scope: Scope, params: DefinitionParameters): Retrofit {
        // Adds the logging interceptor and sets 90-second connect and read timeouts.
        val okHttpClient = OkHttpClient.Builder().addInterceptor(scope.get<HttpLoggingInterceptor>()).connectTimeout(90, TimeUnit.SECONDS).readTimeout(90, TimeUnit.SECONDS).build()

        // Converter order matters because Retrofit asks factories in the order they were added.
        // The scalars converter therefore handles String and primitive bodies before Gson, which
        // would accept any type.
        val retrofit = Retrofit.Builder()
            .baseUrl("http://localhost/")
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(scope.get<Gson>()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(okHttpClient)
            .build()

        return retrofit
    }
}
