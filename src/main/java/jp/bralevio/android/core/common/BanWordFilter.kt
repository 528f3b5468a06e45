package jp.bralevio.android.core.common

import e.a.k0.b_2
import io.realm.g0
import jp.bralevio.android.core.store.LocalDataSource

class BanWordFilter(dataStore: LocalDataSource<in g0>) {
    private val dataStore: LocalDataSource<in g0> = dataStore
    private val banWordDetectSubject = b_2.u0<String>()
    private val banWordDetectObservable = banWordDetectSubject.O()

    /**
     * Returns the data store's answer unchanged; only text that matches is also passed to
     * banWordDetectSubject.
     */
    fun containsBanWord(text: String): Boolean {
        return dataStore
            .containsBanWord(text)
            .also { detected ->
                if (detected) {
                    banWordDetectSubject.c(text)
                }
            }
    }
}
