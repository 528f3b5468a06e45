/*
 * Holds a global log tag prefix and level and builds per-object tags, e.g. "App.Foo@ff" for hash
 * 255.
 */
package app.navigation

object AppLog {

    var tag = ""

    var logLevel = 0

    fun withThreadName(message: String): String = "${Thread.currentThread().name} $message"

    fun getTag(obj: Any): String = "$tag.${obj.javaClass.simpleName}@${obj.hashCode().toString(16)}"
}
