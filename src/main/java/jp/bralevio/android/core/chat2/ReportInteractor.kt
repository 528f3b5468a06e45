/*
 * Uploads report images through the photo uploader, then sends a user or post report to the API
 * with the resulting file names and logs an analytics event once the API call completes. Both
 * report methods go through uploadImages first, so the API call starts only after the upload emits
 * its name list, and a failed upload ends the chain before any report is sent.
 */
package jp.bralevio.android.core.chat2

import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.api.AppApi
import jp.bralevio.android.core.model.Post
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.android.core.profile.UploadRequest
import jp.bralevio.android.core.report.ReportCategory

class ReportInteractor(
        private val api: AppApi,
        private val appAnalytics: AnalyticsTracker,
        private val fileUploadInteractor: PhotoUploader
) {

    fun reportUser(user: User, category: ReportCategory, reason: String, imageFilePaths: List<String>): Completable =
            uploadImages(imageFilePaths)
                    .flatMapCompletable { fileNames ->
                        api.reportUser(user.id, category.id, reason, fileNames.getOrNull(0), fileNames.getOrNull(1), fileNames.getOrNull(2), fileNames.getOrNull(3))
                                .doOnComplete { appAnalytics.logEventName("user_report") }
                                .subscribeOn(Schedulers.io())
                    }


    fun reportPost(post: Post, opponentUser: User, category: ReportCategory, reason: String, imageFilePaths: List<String>): Completable =
            uploadImages(imageFilePaths)
                    .flatMapCompletable { fileNames ->
                        api.reportPost(post.id, opponentUser.id, category.id, reason, fileNames.getOrNull(0), fileNames.getOrNull(1), fileNames.getOrNull(2), fileNames.getOrNull(3))
                                .doOnComplete { appAnalytics.logEventName("post_report") }
                                .subscribeOn(Schedulers.io())
                    }


    /**
     * Each path becomes an UploadRequest of type Report, and the single list is handed to
     * uploadForms in the caller's order.
     */
    private fun uploadImages(imageFilePaths: List<String>): Single<List<String>> =
            fileUploadInteractor
                    .uploadForms(imageFilePaths.map { path -> UploadRequest(filePath = path, type = UploadRequest.UploadType.Report) })

    companion object

}
