/*
 * Realm-persisted background music track with an id, title, URL and order, whose equality uses
 * only id. fromFilePath builds a track for a local file, marked by the reserved id -1 that
 * fromExternalApp checks.
 */
package jp.bralevio.android.core.model.realm

import androidx.annotation.Keep
import io.realm.RealmObject

@Keep
open class Bgm(
    id: Long = 0,
    title: String = "",
    musicUrl: String = "",
    order: Int = 0
) : RealmObject() {
    var id: Long = id
        set(value) {
            field = value
        }

    var title: String = title
        set(value) {
            field = value
        }

    var musicUrl: String = musicUrl
        set(value) {
            field = value
        }

    var order: Int = order
        set(value) {
            field = value
        }

    companion object {
        /**
         * Reserved id for file-path tracks; only fromFilePath sets it here.
         */
        private const val ID_FROM_EXTERNAL_APP = -1L

        fun fromFilePath(filePath: String = ""): Bgm = Bgm(
            id = ID_FROM_EXTERNAL_APP,
            title = "",
            musicUrl = filePath,
            order = 0
        )
    }

    override fun equals(other: Any?): Boolean {
        val id: Long = this.id
        val otherId: Long? = (other as? Bgm)?.id
        // A null or non-Bgm argument gives false. Otherwise only ids are compared, so all
        // file-path tracks (id -1) equal each other.
        return otherId != null && id == otherId
    }

    override fun hashCode(): Int {
        return id.toInt()
    }

    val fromExternalApp: Boolean
        get() = id == ID_FROM_EXTERNAL_APP
}
