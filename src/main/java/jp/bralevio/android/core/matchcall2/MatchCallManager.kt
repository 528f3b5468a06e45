/*
 * Wraps the app API's match-call endpoints: it requests a match, polls its status and deletes it.
 * The request carries the gender code opposite to the current user's, read when the request Single
 * is subscribed. Polling ends when a response carries a conference call, when the lifetime
 * elapses, or on any error other than offline.
 */
package jp.bralevio.android.core.matchcall2

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import jp.bralevio.android.core.api.AppApi
import jp.bralevio.android.core.api.ApiErrorMapper
import jp.bralevio.android.core.api.MatchCallRequest
import jp.bralevio.android.core.api.MatchCallResponse
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.model.Gender
import jp.bralevio.android.core.model.realm.User

class MatchCallManager(
    private val api: AppApi,
    private val userInteractor: UserInteractor
) {

    private fun createMatchRequest(): MatchCallRequest {
        return MatchCallRequest(getUserGender().code)
    }

    /**
     * Male maps to female and female to male; any other value, NONE included, maps to NONE.
     */
    private fun reverseGender(gender: Gender): Gender {
        return when (gender) {
            Gender.MALE -> Gender.FEMALE
            Gender.FEMALE -> Gender.MALE
            else -> Gender.NONE
        }
    }

    // Returns the gender opposite to the current user's, which is the one to match with.
    fun getUserGender(): Gender {
        val user: User? = userInteractor.currentUser
        // A null gender on the user is read as NONE, so the result is NONE as well.
        return reverseGender(Gender.fromCode(user!!.gender ?: Gender.NONE.code))
    }

    fun deleteMatchCall(id: Long): Completable {
        return api.deleteMatchCall(id)
    }

    // Polls the match status until a conference call is assigned or the lifetime elapses.
    // Offline errors are skipped so that polling continues.
    fun pollMatchStatus(id: Long): Observable<MatchCallResponse> {
        // Created per call, so each poll stream has its own flag; the inner request sets it and
        // the outer takeUntil reads it.
        val matchFound: AtomicBoolean = AtomicBoolean(false)

        // Ticks come at 4, 8 and so on up to 28 seconds, so at most seven requests are made in the
        // 30 second window; the flag is checked after a tick passes on, so the tick after a match
        // still starts one more request.
        return Observable.interval(MATCH_STATUS_POLL_DELAY_SECONDS, TimeUnit.SECONDS)
            .take(MATCH_STATUS_LIFETIME_SECONDS, TimeUnit.SECONDS)
            .takeUntil { matchFound.get() }
            .switchMapMaybe {
                // switchMapMaybe drops a request still in flight when the next tick arrives.
                api.getMatchCall(id)
                    .toMaybe()
                    .onErrorResumeNext { throwable: Throwable ->
                        val response = ApiErrorMapper.parseErrorResponse(throwable)
                        val error = ApiErrorMapper.toApiError(throwable, response?.errorCode)
                        if (error == ApiErrorMapper.ApiError.Offline) {
                            Maybe.empty()
                        } else {
                            // Any other error ends the whole polling stream.
                            Maybe.error(throwable)
                        }
                    }
                    .doOnSuccess {
                        if (it.conferenceCall != null) {
                            matchFound.set(true)
                        }
                    }
            }
    }

    fun requestMatchCall(): Single<MatchCallResponse> {
        // defer builds the request, and so reads the current user, only at subscription.
        return Single.defer { api.requestMatchCall(createMatchRequest()) }
    }

    companion object {
        private const val MATCH_STATUS_POLL_DELAY_SECONDS = 4L
        private const val MATCH_STATUS_LIFETIME_SECONDS = 30L
    }
}
