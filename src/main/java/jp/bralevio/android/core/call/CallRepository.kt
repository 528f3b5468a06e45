/*
 * Sends call-management requests through AppApi, each running on the io scheduler. Methods that
 * return Unit subscribe at once and hand the subscription to setCompletionReason, giving callers
 * no result. fetchUserProfile and setCallLocked return their streams unsubscribed, so nothing is
 * sent until a caller subscribes. loadBgms retries the fetch and then saves the bgm list through
 * the data store.
 */
package jp.bralevio.android.core.call

import app.navigation.setCompletionReason
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.realm.RealmObject
import jp.bralevio.android.core.api.AppApi
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.android.core.store.LocalDataSource

class CallRepository(
  private val api: AppApi,
  private val dataStore: LocalDataSource<RealmObject>
) {

  /**
   * Maps the profile response to its user; the request runs only once a caller subscribes.
   */
  fun fetchUserProfile(userId: Long): Single<User> =
    api.getUserProfile(userId)
      .subscribeOn(Schedulers.io())
      .map { it.user }

  fun notifyUserLeftChannel(callId: Long, userId: String) {
    // userId must be a decimal number string: toLong runs on the calling thread before the request
    // is built, so a non-numeric id throws here, outside the stream.
    api.notifyUserLeaveAgoraChannel(callId, userId.toLong())
      .subscribeOn(Schedulers.io())
      .subscribe()
      .setCompletionReason()
  }

  fun banUser(callId: Long, userId: Long) {
    api.banFromCall(callId, userId)
      .subscribeOn(Schedulers.io())
      .subscribe()
      .setCompletionReason()
  }

  fun kickUser(callId: Long, userId: Long) {
    api.kickFromCall(callId, userId)
      .subscribeOn(Schedulers.io())
      .subscribe()
      .setCompletionReason()
  }

  fun inviteUsers(userIds: List<Long>, roomId: Long) {
    api.inviteUsersToCall(userIds, roomId)
      .subscribeOn(Schedulers.io())
      .subscribe()
      .setCompletionReason()
  }

  fun setCallLocked(callId: Long, isLocked: Boolean): Completable =
    api.setGroupCallLocked(callId, isLocked)
      .subscribeOn(Schedulers.io())

  fun loadBgms() {
    // retry(5) resubscribes up to five times after errors, so the fetch is tried at most six times
    // before it gives up.
    api.getBgms()
      .subscribeOn(Schedulers.io())
      .retry(5)
      .map { it.bgm }
      .subscribe(dataStore::saveBgms)
      .setCompletionReason()
  }
}
