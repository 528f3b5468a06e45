/*
 * Rejects outgoing OkHttp requests whose path starts with any feature path that MaintenanceGate
 * currently lists, before they are sent.
 */
package jp.bralevio.android.core.maintenance

import okhttp3.Interceptor
import okhttp3.Response

/**
 * HTTPリクエストがメンテ中の[jp.bralevio.android.core.maintenance.Feature]だったら例外を投げる。
 */
class MaintenanceInterceptor(
  private val maintenance: MaintenanceGate
) : Interceptor {

  override fun intercept(chain: Interceptor.Chain): Response {
    val request = chain.request()
    // This is a prefix match: the path "user" blocks "/user/list" and "/users" but not
    // "/api/user".
    val blocked = maintenance.features.any {
      request.url.encodedPath.startsWith("/${it.path}")
    }
    if (blocked) {
      throw FeatureMaintenanceException()
    }
    return chain.proceed(request)
  }
}
