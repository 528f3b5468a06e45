package jp.bralevio.android.core.report

/**
 * The screen state (chosen category, reason, attached images) is kept by the presenter; the view
 * only renders what it is given.
 */
interface ReportPresenter {
    /**
     * User has selected a category
     */
    fun selectCategory(category: ReportCategory)

    /**
     * Shows all the categories
     */
    fun showCategories()

    /**
     * Attach the image with this uri
     */
    fun addImage(uri: String)

    /**
     * Remove the image with this uri
     */
    fun removeImage(uri: String)

    /**
     * Update the entered reason
     *
     * Update send enabled
     */
    fun updateReason(reason: String)

    /**
     * Show the title, user, body, image slots and selected category,
     * and for a post the post and its date
     */
    fun bindView()

    /**
     * Open a dialog to remove the image if it's attached, otherwise open the image picker
     */
    fun confirmRemoveImage(uri: String)

    /**
     * Can the report be sent
     */
    val isSendable: Boolean

    /**
     * Send the report, or hand an impersonation report on to the view
     */
    fun submit()
}
