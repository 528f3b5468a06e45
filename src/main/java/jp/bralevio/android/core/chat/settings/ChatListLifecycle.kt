/*
 * Callbacks the chat settings fragment sends: view ready, and pause while finishing.
 */
package jp.bralevio.android.core.chat.settings

internal interface ChatListLifecycle {
    fun onViewReady()
    fun onPause()
}
