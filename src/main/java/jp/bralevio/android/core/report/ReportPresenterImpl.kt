/*
 * Drives the report screen for a user, or for a post when one is given. It holds the chosen
 * category, the typed reason and the attached image uris, and pushes each change to the
 * ReportView. The target type is fixed at construction from whether post is null, and it picks
 * both the screen text in bindView and the interactor call in submit. Impersonation reports skip
 * the interactor and go to view.sendReport. Other reports are sent asynchronously, with a progress
 * dialog shown until the request ends.
 */
package jp.bralevio.android.core.report

import app.navigation.dialog.ActionItem
import app.date.relativeTimeFromSeconds
import io.reactivex.android.schedulers.AndroidSchedulers
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.chat2.ReportInteractor
import jp.bralevio.android.core.model.Post
import jp.bralevio.android.core.model.realm.User
import kotlin.properties.Delegates

/**
 * Reports the user, or the post when one is given
 */
class ReportPresenterImpl(
    private val view: ReportView,
    private val reportInteractor: ReportInteractor,
    private val user: User,
    private val post: Post?,
) :
    ReportPresenter {
    private enum class ReportTargetType { USER, POST }

    override var isSendable: Boolean = false
    private var selectedCategory: ReportCategory =
        ReportCategory.UNPLEASANT_CONTENT

    private var reason: String = ""

    private val type: ReportTargetType =
        if (post != null) ReportTargetType.POST else ReportTargetType.USER

    /**
     * Each reassignment redraws the slots, and += and -= always reassign this read-only list. The
     * same uri can be added twice, and -= removes only its first match.
     */
    private var imageUris: List<String> by Delegates.observable(emptyList<String>()) { _, _, _ ->
        showImageSlots(view)
    }

    private fun showImageSlots(view: ReportView) {
        // Always shows four slots, padding with empty strings. For example, two uris give [a, b,
        // "", ""], and a fifth uri is kept but not shown.
        view.showImages((0..3).map { imageUris.getOrNull(it).orEmpty() })
    }

    override fun selectCategory(category: ReportCategory) {
        selectedCategory = category
        view.showCategory(category)
    }

    override fun showCategories() {
        view.showCategories(ReportCategory.values().toList())
    }

    override fun addImage(uri: String) {
        imageUris += uri
    }

    override fun removeImage(uri: String) {
        imageUris -= uri
    }

    override fun updateReason(reason: String) {
        this.reason = reason
        // A reason made only of spaces is not sendable.
        isSendable = !reason.isNullOrBlank()
        view.setSendEnabled(isSendable)
    }

    override fun confirmRemoveImage(uri: String) {
        if (imageUris.contains(uri)) {
            view.dialogs.showListDialogByResource(
                title = StringRes.report_remove_image,
                positiveButtonAction = ActionItem(StringRes.delete) { imageUris -= uri },
                negativeButtonAction = ActionItem(StringRes.cancel)
            )
        } else {
            // An empty slot holds an empty string that is not in the list, so tapping it opens the
            // picker.
            view.openImagePicker()
        }
    }

    override fun submit() {
        if (selectedCategory.isImpersonation)
            view.sendReport(
                selectedCategory.getTitleRes(),
                reason,
                user.id
            )
        else sendReportRequest()
    }

    private fun sendReportRequest() {
        view.showProgress(view.getString(StringRes.sending))
        // post is non-null whenever type is POST, because type is derived from it.
        val request = when (type) {
            ReportTargetType.USER -> reportInteractor.reportUser(
                user,
                selectedCategory,
                reason,
                imageUris
            )
            ReportTargetType.POST -> reportInteractor.reportPost(
                post!!,
                user,
                selectedCategory,
                reason,
                imageUris
            )
        }
        // Callbacks run on the main thread, and the progress dialog is hidden after either success
        // or error. The subscription is held by the view's disposables.
        view.addDisposable(
            request.observeOn(AndroidSchedulers.mainThread())
                .doFinally { view.hideProgressDialog() }
                .subscribe(view::setResult, view::showError)
        )
    }

    override fun bindView() {
        val (titleRes, body) = when (type) {
            ReportTargetType.USER -> Pair(StringRes.report_user_title, user.biography.orEmpty())
            ReportTargetType.POST -> Pair(StringRes.report_post_title, post?.text.orEmpty())
        }
        with(view) {
            setTitle2(titleRes)
            showUser(user)
            showBody(body)
            showImageSlots(this)
            showCategory(selectedCategory)
            if (type == ReportTargetType.POST) {
                showPost(post!!)
                showPostDate(relativeTimeFromSeconds(post.createdAt))
            }
        }
    }
}
