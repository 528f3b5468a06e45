/*
 * Single-method contract for any type that can supply a display string.
 */
package jp.bralevio.android.core.api

interface TextSource {

    fun getText() : String
}
