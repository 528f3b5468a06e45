package jp.bralevio.android.core.report

import jp.bralevio.android.core.base.BaseView
import jp.bralevio.android.core.model.Post
import jp.bralevio.android.core.model.realm.User

/**
 * All calls come from the presenter. showImages always gets four entries, and an empty string
 * marks a free slot.
 */
interface ReportView : BaseView {
    fun showBody(companion: String)
    fun showUser(user: User)
    fun setTitle2(titleRes: Int)
    /**
     * The time is already formatted, made from the post's creation time in seconds.
     */
    fun showPostDate(relativeTime: CharSequence)

    /**
     * Set the send button enabled state
     */
    fun setSendEnabled(enabled: Boolean)

    /**
     * Show the image slots
     */
    fun showImages(uris: List<String>)

    /**
     * Called once the report has been sent
     */
    fun setResult()

    /**
     * Open a list of reason for sending a report
     */
    fun showCategories(categories: List<ReportCategory>)

    /**
     * Show the category that was selected to send this report
     */
    fun showCategory(category: ReportCategory)

    /**
     * Open an image picker that will provide a chosen image
     */
    fun openImagePicker()

    /**
     * Show the reported post
     */
    fun showPost(post: Post)

    /**
     * Hand on a report that is not sent to the API, with its title, reason and user id
     */
    fun sendReport(titleRes: Int, reason: String, userId: Long)
}
