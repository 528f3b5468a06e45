package jp.bralevio.android.core.api

import e.a.y
import retrofit2.z.f_2
import retrofit2.z.s

interface ConfigApi {
    /**
     * The app path segment comes from the caller on each request.
     */
    @f_2("api/apps/{app}")
    fun getAppConfig(@s("app") app: String): y<ApplicationConfigResponse>

    @f_2("api/banned_words")
    fun getBanWords(): y<BanWordsResponse>
}
