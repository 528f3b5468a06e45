/*
 * Builds the Koin module that wires HTTP clients, Retrofit instances and the repositories and
 * interactors that depend on them. Each of the four app-facing APIs gets its own Retrofit and its
 * own client from createOkHttpClient. Within that client, the maintenance and ban checks run first
 * as application interceptors, in the order they are added. Request headers and logging run
 * afterwards as network interceptors, only for calls that actually reach the network.
 * FileUploadApi instead goes through the named "ExternalRetrofit" factory, which is backed by the
 * container's plain OkHttpClient singleton.
 */
package jp.bralevio.android.core.di

import com.google.gson.Gson

import java.util.concurrent.TimeUnit

import jp.bralevio.android.core.AppConfig
import jp.bralevio.android.core.api.AppApi
import jp.bralevio.android.core.api.CassandraApi
import jp.bralevio.android.core.api.ConfigApi
import jp.bralevio.android.core.api.FileUploadApi
import jp.bralevio.android.core.api.client.BanInterceptor
import jp.bralevio.android.core.api.client.RequestHeaderInterceptor
import jp.bralevio.android.core.ban.BanState
import jp.bralevio.android.core.chat2.ChatRoomInteractor
import jp.bralevio.android.core.chat2.ConfigSyncRepository
import jp.bralevio.android.core.chat2.IdCardCheckPolicy
import jp.bralevio.android.core.chat2.PostInteractor
import jp.bralevio.android.core.chat2.ReceiptVerifier
import jp.bralevio.android.core.chat2.ReportInteractor
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.maintenance.MaintenanceGate
import jp.bralevio.android.core.maintenance.MaintenanceInterceptor
import jp.bralevio.android.core.post.PostManager
import jp.bralevio.features.network.CommonApi

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import org.koin.core.qualifier.named
import org.koin.dsl.module

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * ネットワーク層（OkHttp + Gson + Retrofit）の依存を提供する。
 *
 * 依存関係:
 * - [AppConfig] で baseUrl を選択
 *
 * スコープ:
 * - HttpLoggingInterceptor と "ExternalRetrofit" は factory、それ以外は single
 */
val NetworkModule = module {
    // Every injection gets a new instance. With level NONE it passes traffic through without
    // logging, and raising the level here changes logging for every client in this module.
    factory {
        HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.NONE
        }
    }

    // The client for requests outside the app API (uploads to presigned URLs): logging only, with
    // the 90-second timeouts uploads need.
    single {
        OkHttpClient.Builder()
            .addInterceptor(get<HttpLoggingInterceptor>())
            .connectTimeout(90, TimeUnit.SECONDS)
            .readTimeout(90, TimeUnit.SECONDS)
            .build()
    }

    // FileUploadApi returns Rx types, hence the RxJava2 call adapter. It takes the container's
    // OkHttpClient rather than createOkHttpClient, so it only gets the interceptors that binding
    // adds.
    factory(named("ExternalRetrofit")) {
        // Retrofit refuses to build without a base URL, so the app's baseUrl is supplied even for
        // upload calls. The converter order matches createRetrofit.
        Retrofit.Builder()
            .baseUrl(get<AppConfig>().baseUrl)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(get<Gson>()))
            .client(get())
            .build()
    }

    single {
        // The four constructor arguments are resolved by type. As a single, one header interceptor
        // is shared by the AppApi, CommonApi, CassandraApi and ConfigApi clients.
        RequestHeaderInterceptor(get(), get(), get(), get())
    }

    // Each API binding calls createOkHttpClient on its own, so AppApi, CommonApi, CassandraApi and
    // ConfigApi each hold a separate OkHttpClient. That means separate connection pools and
    // dispatchers, even when two of them share a base URL.
    single<AppApi> {
        createRetrofit(
            baseUrl = get<AppConfig>().baseUrl,
            gson = get(),
            okHttpClient = createOkHttpClient(get(), get(), get(), get())
        ).create(AppApi::class.java)
    }
    single<CommonApi> {
        createRetrofit(
            baseUrl = get<AppConfig>().baseUrl,
            gson = get(),
            okHttpClient = createOkHttpClient(get(), get(), get(), get())
        ).create(CommonApi::class.java)
    }
    single<CassandraApi> {
        createRetrofit(
            baseUrl = get<AppConfig>().cassandraBaseUrl,
            gson = get(),
            okHttpClient = createOkHttpClient(get(), get(), get(), get())
        ).create(CassandraApi::class.java)
    }
    // The positional arguments follow the order baseUrl, gson, okHttpClient.
    single<ConfigApi> {
        createRetrofit(
            get<AppConfig>().configBaseUrl,
            get(),
            createOkHttpClient(get(), get(), get(), get())
        ).create(ConfigApi::class.java)
    }

    single {
        ConfigSyncRepository(get(), get(), get(), get(), get())
    }
    single {
        ChatRoomInteractor(get(), get(), get(), get(), get(), get(), get())
    }
    single(definition = ApiRepositoryDefinition)
    single(definition = FileUploadRepositoryDefinition)
    // The named Retrofit is a factory, but this binding is a single. A Retrofit instance is
    // therefore built only on the first resolution of FileUploadApi and is then kept.
    single<FileUploadApi> {
        get<Retrofit>(named("ExternalRetrofit")).create(FileUploadApi::class.java)
    }
    single(definition = SettingsRepositoryDefinition)
    single(definition = PostRepositoryDefinition)
    single(definition = PostServiceDefinition)
    single(definition = StatsRepositoryDefinition)
    single(definition = SessionRepositoryDefinition)
}

/**
 * アプリ用に共通設定された [OkHttpClient] を生成する。
 *
 * 目的:
 * - インターセプタ/タイムアウトなどの共通化（API/Config/Cassandraを共通設定で生成）。
 *
 * 入力:
 * - [banState] / [maintenanceGate]
 * - [RequestHeaderInterceptor]
 * - [HttpLoggingInterceptor]
 *
 * 出力:
 * - 設定済みの [OkHttpClient]
 */
private fun createOkHttpClient(
    banState: BanState,
    maintenanceGate: MaintenanceGate,
    requestHeaderInterceptor: RequestHeaderInterceptor,
    loggingInterceptor: HttpLoggingInterceptor,
) = OkHttpClient.Builder()
    .addNetworkInterceptor(requestHeaderInterceptor)
    .addNetworkInterceptor(loggingInterceptor)
    .addInterceptor(MaintenanceInterceptor(maintenanceGate))
    .addInterceptor(BanInterceptor(banState))
    .connectTimeout(30, TimeUnit.SECONDS)
    .readTimeout(30, TimeUnit.SECONDS)
    .build()

/**
 * The scalars factory is added before Gson because Retrofit uses the first converter that accepts
 * a type. With this order, String bodies are sent and read as plain text instead of JSON.
 */
private fun createRetrofit(
    baseUrl: String,
    gson: Gson,
    okHttpClient: OkHttpClient,
): Retrofit = Retrofit.Builder()
    .baseUrl(baseUrl)
    .addConverterFactory(ScalarsConverterFactory.create())
    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
    .addConverterFactory(GsonConverterFactory.create(gson))
    .client(okHttpClient)
    .build()
