/*
 * Checks text against banned words held by the local data store.
 */
package jp.bralevio.android.core.common

import io.reactivex.subjects.PublishSubject
import io.realm.RealmObject
import jp.bralevio.android.core.store.LocalDataSource

class BanWordFilter(dataStore: LocalDataSource<in RealmObject>) {
    private val dataStore: LocalDataSource<in RealmObject> = dataStore
    private val banWordDetectSubject = PublishSubject.create<String>()
    private val banWordDetectObservable = banWordDetectSubject.hide()

    fun containsBanWord(text: String): Boolean {
        return dataStore
            .containsBanWord(text)
            .also { detected ->
                if (detected) {
                    // Each positive check pushes the checked text onto a subject, while a negative
                    // result emits nothing; either way the Boolean is returned unchanged.
                    banWordDetectSubject.onNext(text)
                }
            }
    }
}
