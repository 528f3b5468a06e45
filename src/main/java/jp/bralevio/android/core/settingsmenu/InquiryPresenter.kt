/*
 * Presenter for the inquiry menu, notified whenever its screen resumes.
 */
package jp.bralevio.android.core.settingsmenu

interface InquiryPresenter {
    fun onResume()
}
