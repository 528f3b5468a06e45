/*
 * Checks the typed text and hands a new Post to PostManager, as a reply to view.post when that is
 * set, then closes the view. As the text changes, send is enabled and the length is shown.
 */
package jp.bralevio.android.core.post

import jp.bralevio.android.core.analytics.AnalyticsEvent
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.common.BanWordFilter
import jp.bralevio.android.core.model.Post

class PostPresenter(
    private val view: PostView2,
    private val postManager: PostManager,
    private val appAnalytics: AnalyticsTracker,
    private val banWordChecker: BanWordFilter
) {

    private fun isValidText(): Boolean {
        val text = view.text
        // Blank text fails with no message; only a banned word shows an error.
        return when {
            text.isBlank() -> false

            banWordChecker.containsBanWord(text) -> {
                view.showBanWordError()
                false
            }

            else -> true
        }
    }

    fun submit() {
        appAnalytics.logEvent(AnalyticsEvent.vipAdsClickAlertBgm())
        // The event is logged on every submit, even when the check fails.
        if (isValidText()) {
            val post = Post(text = view.text)
            postManager.sendPost(post, view.post)
            view.close()
        }
    }

    fun onTextChanged(text: String) {
        view.setSendEnabled(text.isNotEmpty())
        view.showTextLength(text.length)
    }
}
