/*
 * Composer screen contract: it exposes the text and optional reply target, and accepts send-state,
 * length, ban-word error and close calls.
 */
package jp.bralevio.android.core.post

import jp.bralevio.android.core.model.Post

interface PostView2 {
    val text: String
    val post: Post?

    fun setSendEnabled(isEnabled: Boolean)
    fun showTextLength(length: Int)
    fun showBanWordError()
    fun close()
}
