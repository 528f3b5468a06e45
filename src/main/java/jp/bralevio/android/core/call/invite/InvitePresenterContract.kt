/*
 * Declares the single paging entry the invite screen's presenter must implement.
 */
package jp.bralevio.android.core.call.invite

/**
 * Paging entry point of the invite list; page 0 reloads from the start.
 */
interface InvitePresenterContract {
    fun loadPage(page: Int = 0)
}
