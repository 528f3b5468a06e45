/*
 * Runs a random-match call screen. It asks a repository for a match, polls until the match is
 * made, offers the opponent in an accept-or-cancel dialog, and hands the call to callManager.
 * Control runs from requestMatchCall to onMatchRequestResponse, then either straight to joinCall
 * or through pollMatchStatus, and from an accepted joinCall into startMatchCall and
 * observeCallState. matchId, conferenceCallId and noMatchCount are shared search state, and a
 * non-null conferenceCallId marks a joined conference that cancelMatchSearch must leave alone.
 * Search subscriptions live in the presenter's CompositeDisposable, while call-event streams go to
 * the view's disposables and are gated by the attached flag that setLoading sets and onStop
 * clears.
 */
package jp.bralevio.android.core.matchcall

import app.navigation.dialog.ActionItem
import app.navigation.setCompletionReason
import app.text.stripSuruSuffix
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.api.ApiErrorMapper
import jp.bralevio.android.core.api.ApiErrorMapper.ApiError
import jp.bralevio.android.core.api.MatchCallResponse
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.MenuAction
import jp.bralevio.android.core.common.UserBlockPresenter
import jp.bralevio.android.core.matchcall.MatchCallManager.State
import jp.bralevio.android.core.matchcall.MatchCallManager as MatchCall2Manager
import jp.bralevio.android.core.matchcall2.MatchCallManager

class MatchCallPresenter(
        private val view: MatchCallScreen,
        private val matchCallRepository: MatchCallManager,
        private val userInteractor: UserInteractor,
        private val blockUserPresenter: UserBlockPresenter,
        private val callManager: MatchCall2Manager,
        private val analytics: AnalyticsTracker
) : MatchCallView {

    /**
     * Holds only the call-state subscription, so observeCallState can replace it. It is also added
     * to disposables, so clearing that composite ends it too.
     */
    private var searchDisposable: Disposable? = null
    /**
     * Counts consecutive restarts after poll errors that map to Forbidden or NotFound. It is
     * capped at 3 in onPollError and reset in joinCall and cancelMatchSearch.
     */
    private var noMatchCount = 0
    /**
     * Id of the pending match request. Null means there is nothing to delete, so cancelMatchSearch
     * returns false.
     */
    private var matchId: Long? = null
    /**
     * Set in joinCall once a conference exists. While it is non-null, cancelMatchSearch keeps the
     * match and onPollComplete does nothing.
     */
    private var conferenceCallId: Long? = null
    /**
     * True for any non-IDLE state and also set by showAcceptDialog. setLoading uses it with
     * pendingSession to rebind a call.
     */
    private var inCall = false
    /**
     * Filters the callManager event streams, so events arriving between onStop and the next
     * setLoading are dropped.
     */
    private var attached = false
    /**
     * One-shot flag set when a match is declined while the channel is not idle, so the next IDLE
     * state skips showLikeAnimation.
     */
    private var suppressIdle = false
    private val disposables = CompositeDisposable()

    private fun observeCallState() {
        // Disposing first keeps a single state subscription, even though setLoading and a
        // completed startMatchCall can both call this.
        searchDisposable?.dispose()
        searchDisposable = callManager.stateSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { this.onCallStateChanged(it) })
                .apply { addDisposable(this) }
    }

    private fun onCallStateChanged(state: State) {
        inCall = state != State.IDLE
        // IDLE always consumes suppressIdle, so only the first IDLE after a decline is silenced.
        if (state == State.IDLE) {
            if (!suppressIdle) view.showLikeAnimation()
            suppressIdle = false
        } else if (state == State.CALLING) {
            // callInfo must be non-null once CALLING is emitted, otherwise the !! throws.
            bindActiveCall(callManager.callInfo!!)
            view.showEmptyState()
        }
    }

    private fun pollMatchStatus(id: Long) {
        matchCallRepository.pollMatchStatus(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer { response -> onPollResponse(response) },
                        Consumer { throwable -> onPollError(throwable) },
                        Action { onPollComplete() }
                )
                .apply { addDisposable(this) }
    }

    private fun onPollResponse(response: MatchCallResponse) {
        // Unmatched responses are ignored, and polling goes on until the stream completes or
        // fails.
        if (response.isMatched()) {
            joinCall(response)
        }
    }

    private fun onPollError(error: Throwable) {
        analytics.logEventName("randomcall_no_match")
        // The first three Forbidden or NotFound errors (count 0, 1, 2) each start a new request.
        // The fourth such error, or any other error, cancels the search and shows the retry
        // dialog.
        if (noMatchCount < 3 && isMatchExpiredOrDeleted(error)) {
            // Clearing matchId keeps a later cancelMatchSearch from trying to delete the expired
            // match.
            matchId = null
            noMatchCount++
            requestMatchCall()
        } else {
            cancelMatchSearch()
            showRetryMatchDialog()
        }
    }

    private fun onPollComplete() {
        // The stream ended without joinCall setting conferenceCallId, so no match was joined.
        if (conferenceCallId == null) {
            analytics.logEventName("randomcall_no_match")
            cancelMatchSearch()
            showRetryMatchDialog()
        }
    }

    private fun requestMatchCall() {
        // Resets the joined marker, so cancelMatchSearch can delete this new search.
        conferenceCallId = null
        view.showPermissionDenied()
        analytics.logEventName("randomcall_start_search")
        // The whole chain is resubscribed up to 3 more times, but only for errors that map to
        // Forbidden or NotFound. Other errors go straight to onMatchRequestError.
        matchCallRepository.requestMatchCall()
                // Without this delay the server returns 404 when joining the call
                .delay(1, TimeUnit.SECONDS)
                .retry(3.toLong(), Predicate { this.isMatchExpiredOrDeleted(it) })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer { onMatchRequestResponse(it) },
                        Consumer { onMatchRequestError(it) }
                ).apply { addDisposable(this) }
    }

    private fun onMatchRequestResponse(response: MatchCallResponse) {
        // The id is stored before branching, so cancelMatchSearch can delete the match even when
        // joinCall follows at once.
        matchId = response.matchCall!!.id
        if (response.isMatched()) {
            joinCall(response)
        } else {
            pollMatchStatus(matchId!!)
        }
    }

    private fun onMatchRequestError(
            error: Throwable
    ) {
        showRetryMatchDialog()
    }

    private fun bindActiveCall(callInfo: MatchCallInfo) {
        view.showProfile()
        view.showTimeoutMessage()
        view.showUser(callInfo.opponentUser)
        // These flags come from callManager queries at bind time. Later changes arrive through the
        // event streams, showError and showThankYouDialog.
        view.setMuted(!callManager.isChannelEmpty())
        view.setProgressVisible(callManager.isConnected())
        view.setVideoEnabled(isCallActive && callManager.isAudioReady())
    }

    private fun showRetryJoinDialog(response: MatchCallResponse) {
        view.showTimeoutMessage()
        // Retrying re-runs joinCall with the same response and conference, and cancel closes the
        // screen.
        view.dialogs.showListDialogByResource(false, message = StringRes.retryJoinCallMessage,
                positiveButtonAction = ActionItem(StringRes.retryJoinCall) {
                    view.showPermissionDenied()
                    joinCall(response)
                }, negativeButtonAction = ActionItem(StringRes.cancel) { view.closeScreen() })
    }

    private fun showRetryMatchDialog() {
        view.showProfile()
        view.showTimeoutMessage()
        // Retry restarts the search from scratch rather than resuming the old matchId.
        view.dialogs.showListDialogByResource(false, message = StringRes.retryMatchMessage,
                positiveButtonAction = ActionItem(StringRes.retry) { requestMatchCall() },
                negativeButtonAction = ActionItem(StringRes.cancel) { view.closeScreen() })
    }

    private fun showMatchSearchFailedDialog() {
        view.showTimeoutMessage()
        view.dialogs.showListDialogByResource(false, message = StringRes.matchSearchFailedMessage,
                positiveButtonAction = ActionItem(StringRes.retry) { requestMatchCall() },
                negativeButtonAction = ActionItem(StringRes.cancel) { view.closeScreen() })
    }

    private fun observeParticipantVolume() {
        // These subscriptions go to the view's disposables, so cancelMatchSearch's clear() does
        // not stop them.
        callManager.userAudioVolumeChanges
                .observeOn(AndroidSchedulers.mainThread())
                .filter { pair -> attached }
                .subscribe { pair -> view.showSnackbar(pair.first, pair.second) }
                .apply { view.addDisposable(this) }
    }

    private fun observeMicMuted() {
        callManager.badSignalEvents
                .observeOn(AndroidSchedulers.mainThread())
                .filter { attached }
                .subscribe(Consumer<Boolean> { view.setBusy(it) })
                .apply { view.addDisposable(this) }
    }

    private fun observeRemoteRefresh() {
        callManager.mutedSpeakingEvents
                .observeOn(AndroidSchedulers.mainThread())
                .filter { attached }
                .subscribe { onRemoteRefresh() }
                .apply { view.addDisposable(this) }
    }

    private fun onRemoteRefresh() {
        view.setSpeakerEnabled(true)
    }

    private fun observeVideoEnabled() {
        callManager.opponentMutedEvents
                .observeOn(AndroidSchedulers.mainThread())
                .filter { attached }
                .subscribe(Consumer<Boolean> { view.setFavorite(it) })
                .apply { view.addDisposable(this) }
    }

    /**
     * Collects the request, poll, call-start and call-state subscriptions. It is cleared in
     * cancelMatchSearch and onDestroy.
     */
    private fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    /**
     * Returns true only when a match was pending and no conference was joined, that is, when a
     * search was actually cancelled. hideDialog uses the result to choose between closing the
     * screen and leaving the channel.
     */
    private fun cancelMatchSearch(): Boolean {
        val matchIdToRemove = matchId ?: return false
        if (conferenceCallId == null) {
            matchId = null
            noMatchCount = 0
            // clear() disposes the in-flight request and poll but keeps the composite usable for
            // the next search.
            disposables.clear()
            analytics.logEventName("randomcall_cancel_search")
            // The delete is sent on the io scheduler and its result is not observed.
            matchCallRepository.deleteMatchCall(matchIdToRemove)
                    .subscribeOn(Schedulers.io())
                    .subscribe()
                    .setCompletionReason()
            return true
        } else {
            return false
        }
    }

    private fun isMatchExpiredOrDeleted(error: Throwable): Boolean {
        val apiErrorMapper = ApiErrorMapper
        // The error code parsed from the error response is passed to the mapper along with the
        // throwable.
        val apiError = apiErrorMapper.toApiError(error, apiErrorMapper.parseErrorResponse(error)?.errorCode)

        return apiError === ApiError.Forbidden || apiError == ApiError.NotFound
    }

    private fun joinCall(response: MatchCallResponse) {
        noMatchCount = 0
        val conference = response.conferenceCall!!
        conferenceCallId = conference.id
        val user = userInteractor.currentUser!!
        val match = response.matchCall!!
        // The match record holds both participants, and the one that is not the current user is
        // the opponent. For example, if user.id is 5 and opponent.id is 5, match.user is chosen.
        val opponent = (if (match.opponent!!.id == user.id) match.user else match.opponent)!!
        // The first lambda runs on accept and the second on decline.
        view.showAcceptOrCancelDialog(opponent, 10L, {
            analytics.logEventName("randomcall_match")
            // On completion the presenter starts observing call state, and on error it offers to
            // retry the join.
            callManager.startMatchCall(conference.id, opponent)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            Action { observeCallState() },
                            Consumer { showRetryJoinDialog(response) }
                    ).apply { addDisposable(this) }
        }, {
            // Because joinCall already set conferenceCallId, the cancelMatchSearch below returns
            // false without deleting. requestMatchCall then clears conferenceCallId and starts a
            // fresh search.
            if (callManager.state != State.IDLE) {
                suppressIdle = true
                callManager.leaveChannel()
            }
            view.showProfile()
            cancelMatchSearch()
            requestMatchCall()
        })
    }

    override fun showDialog() {
        // presenter resolves to callManager.callInfo, so no sheet is shown without call info.
        val sender = presenter?.opponentUser ?: return
        view.dialogs.showBottomSheetActions(mapOf(MenuAction.PROFILE_BLOCK to {
            analytics.logEventName("user_report_sheet_block_click")
            blockUserPresenter.showBlockDialog(sender, false) {
                // Block and report both set active to false and then call hideDialog, which either
                // ends the search or leaves the channel.
                callManager.active = false
                hideDialog()
            }
        }, MenuAction.PROFILE_REPORT to {
            analytics.logEventName("user_report_sheet_report_click")
            view.dialogs.showListDialogByResource(
                    title = StringRes.reportTitle,
                    message = StringRes.reportMessage,
                    positiveButtonAction = ActionItem(view.getString(StringRes.report).stripSuruSuffix()) {
                        callManager.active = false
                        hideDialog()
                        view.navigator.openReportUser(sender)
                    },
                    negativeButtonAction = ActionItem(StringRes.cancel))
        }))
    }

    override fun hideDialog() {
        view.showTimeoutMessage()
        // A pending search is cancelled and the screen closed. Otherwise the presenter leaves the
        // call channel.
        if (cancelMatchSearch()) {
            view.closeScreen()
        } else {
            callManager.leaveChannel()
        }
    }

    /**
     * Works as the attach step. It subscribes the four event streams, then takes the first
     * matching path in order: a non-idle call, loading, a remembered call with a pendingSession,
     * or a new search.
     */
    override fun setLoading(loading: Boolean) {
        // Each call adds fresh subscriptions to the view's disposables.
        observeVideoEnabled()
        observeRemoteRefresh()
        observeMicMuted()
        observeParticipantVolume()
        when {
            callManager.state != State.IDLE -> observeCallState()
            loading -> showMatchSearchFailedDialog()
            inCall && callManager.pendingSession != null -> {
                bindActiveCall(callManager.pendingSession!!)
                observeCallState()
            }
            else -> {
                view.showMatchStatus(matchCallRepository.getUserGender())
                requestMatchCall()
            }
        }
        attached = true
        view.showRetry()
    }

    override val presenter
        get() = callManager.callInfo

    override fun showError() {
        // The audio role and the muted flag both come from whether the channel is empty.
        callManager.setAudioRole(!callManager.isChannelEmpty())
        view.setMuted(!callManager.isChannelEmpty())
        view.setSpeakerEnabled(false)
    }

    override fun showAcceptDialog() {
        inCall = true
    }

    override fun showThankYouDialog() {
        // Speakerphone is enabled when not connected, and the progress view is shown when
        // connected.
        callManager.setSpeakerphoneEnabled(!callManager.isConnected())
        view.setProgressVisible(callManager.isConnected())
    }

    override val isCallActive
        get() = callManager.isLocalIdSmaller()

    override val callDuration get() = callManager.callDuration
    override fun onDestroy() {
        view.showTimeoutMessage()
        // Only the presenter's own subscriptions are cleared here. The view-owned stream
        // subscriptions are left as they are.
        disposables.clear()
    }

    override fun onStop() {
        view.showProfile()
        view.showTimeoutMessage()
        // Stopping cancels any pending search, drops the call-state subscription and detaches the
        // presenter. A non-idle call is not left here; the view is only told through
        // showCallEnded.
        cancelMatchSearch()
        searchDisposable?.dispose()
        attached = false
        if (callManager.state != State.IDLE) view.showCallEnded()
    }
}
