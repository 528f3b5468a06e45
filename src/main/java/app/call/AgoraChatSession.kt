/*
 * Wraps one Agora RTM client and one RTM channel for a call's text chat and shared channel
 * attributes. loginAndJoinChannel logs in, then creates and joins the channel, then fetches the
 * current attributes once. Incoming channel text, member departures and attribute updates are
 * passed to the constructor callbacks. The rtmClient and rtmChannel fields hold the shared state:
 * login and join set them, failures or leaveChannelAndLogout clear them, and sendMessage and
 * addOrUpdateAttributes need both to be set.
 */
package app.call

import android.content.Context
import android.util.Log
import app.navigation.AppLog
import app.date.Clock
import io.agora.rtm.ChannelAttributeOptions
import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmChannel
import io.agora.rtm.RtmChannelAttribute
import io.agora.rtm.RtmChannelListener
import io.agora.rtm.RtmChannelMember
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmClientListener
import io.agora.rtm.RtmFileMessage
import io.agora.rtm.RtmImageMessage
import io.agora.rtm.RtmMediaOperationProgress
import io.agora.rtm.RtmMessage
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers

class AgoraChatSession(
  private val context: Context,
  private val agoraAppId: String,
  private val onMessageReceived: (userId: String, message: String) -> Unit,
  private val onUserLeft: (userId: String) -> Unit,
  private val onAttributesUpdated: (List<RtmChannelAttribute>) -> Unit
) {

  @Volatile
  private var rtmChannel: RtmChannel? = null
  /**
   * Stored by login2 as soon as login is requested, before its result is known, and cleared when
   * login fails or when logout reports back.
   */
  @Volatile
  private var rtmClient: RtmClient? = null

  private val rtmChannelListener: RtmChannelListener = object : RtmChannelListener {
    override fun onAttributesUpdated(rtmChannelAttributes: MutableList<RtmChannelAttribute>?) {
      if (AppLog.logLevel >= 2) {
        Log.d(AppLog.getTag(this@AgoraChatSession), AppLog.withThreadName("onAttributesUpdated $rtmChannelAttributes"))
      }
      // A null attribute list is passed on as an empty list, so the callback never receives null.
      this@AgoraChatSession.onAttributesUpdated(rtmChannelAttributes ?: emptyList())
    }

    override fun onMessageReceived(rtmMessage: RtmMessage?, rtmChannelMember: RtmChannelMember?) {
      // Messages with no sender or no text are dropped without calling the callback.
      val userId = rtmChannelMember?.userId ?: return
      val text = rtmMessage?.text ?: return
      this@AgoraChatSession.onMessageReceived(userId, text)
    }

    override fun onImageMessageReceived(p0: RtmImageMessage?, p1: RtmChannelMember?) {

    }

    override fun onFileMessageReceived(p0: RtmFileMessage?, p1: RtmChannelMember?) {

    }

    override fun onMemberCountUpdated(p0: Int) {

    }

    override fun onMemberJoined(p0: RtmChannelMember?) {

    }

    override fun onMemberLeft(rtmChannelMember: RtmChannelMember?) {
      val userId = rtmChannelMember?.userId ?: return
      if (AppLog.logLevel >= 2) {
        Log.d(AppLog.getTag(this@AgoraChatSession), AppLog.withThreadName("onMemberLeft $userId"))
      }
      onUserLeft(userId)
    }
  }

  private val rtmClientListener: RtmClientListener = object : RtmClientListener {
    override fun onTokenExpired() {

    }

    override fun onMessageReceived(p0: RtmMessage?, p1: String?) {

    }

    override fun onImageMessageReceivedFromPeer(p0: RtmImageMessage?, p1: String?) {

    }

    override fun onFileMessageReceivedFromPeer(p0: RtmFileMessage?, p1: String?) {

    }

    override fun onMediaUploadingProgress(p0: RtmMediaOperationProgress?, p1: Long) {

    }

    override fun onMediaDownloadingProgress(p0: RtmMediaOperationProgress?, p1: Long) {

    }

    override fun onPeersOnlineStatusChanged(p0: MutableMap<String, Int>?) {

    }

    override fun onConnectionStateChanged(p0: Int, p1: Int) {

    }
  }

  /**
   * Adapts the SDK's two-method callback to one optional lambda. On failure the lambda is called
   * with null, so any step chained inside it runs whether the SDK call succeeded or failed.
   */
  private class CallbackAdapter<T>(private val onResult: ((T?) -> Unit)? = null) : ResultCallback<T> {
    override fun onSuccess(any: T) {
      if (AppLog.logLevel >= 2) {
        Log.d(AppLog.getTag(this), AppLog.withThreadName("onSuccess"))
      }
      onResult?.invoke(any)
    }

    override fun onFailure(p0: ErrorInfo?) {
      if (AppLog.logLevel >= 1) {
        Log.e(AppLog.getTag(this), AppLog.withThreadName("onFailure $p0"))
      }
      onResult?.invoke(null)
    }
  }

  /**
   * Bridges an SDK result to an Rx emitter: success completes it, and failure errors it with a
   * Throwable whose message is the ErrorInfo text.
   */
  private inner class CompletableCallback(private val emitter: CompletableEmitter, private val logTag: String) : ResultCallback<Void> {
    override fun onSuccess(any: Void?) {
      if (AppLog.logLevel >= 2) {
        Log.d(AppLog.getTag(this@AgoraChatSession), AppLog.withThreadName("$logTag success"))
      }
      emitter.onComplete()
    }

    override fun onFailure(errorInfo: ErrorInfo?) {
      val errorText = errorInfo.toString()
      if (AppLog.logLevel >= 1) {
        Log.e(AppLog.getTag(this@AgoraChatSession), AppLog.withThreadName("$logTag error: $errorText"))
      }
      emitter.onError(Throwable(errorText))
    }
  }

  /**
   * Completable.create runs its block on each subscription, so every subscription creates and logs
   * in a new client instance. observeOn moves the completion or error onto the Android main
   * thread.
   */
  private fun login2(userId: String): Completable {
    return Completable.create { emitter ->
      val callback: ResultCallback<Void> = CompletableCallback(emitter, "login")

      val newClient = RtmClient.createInstance(context, agoraAppId, rtmClientListener)
      newClient.login(null, userId, callback)
      rtmClient = newClient
    }.observeOn(AndroidSchedulers.mainThread()).doOnError { rtmClient = null }
  }

  /**
   * Needs the client stored by login2. When no client is stored, the block errors with "no
   * channel" and stores null.
   */
  private fun createAndJoinChannel2(channelId: String): Completable {
    return Completable.create { emitter ->
      val callback: ResultCallback<Void> = CompletableCallback(emitter, "createAndJoinChannel")

      rtmChannel = rtmClient?.createChannel(channelId, rtmChannelListener)
        ?.also { rtmChannel ->
          rtmChannel.join(callback)
        }
        ?: run {
          emitter.onError(Throwable("createAndJoinChannel: no channel"))
          null
        }
    }.observeOn(AndroidSchedulers.mainThread()).doOnError { rtmChannel = null }
  }

  /**
   * Runs in sequence: leave the channel, then clear it, then log the client out, then clear the
   * client. Each step runs even if the previous one failed. When no channel is stored, nothing
   * happens and the client is not logged out.
   */
  fun leaveChannelAndLogout() {
    if (AppLog.logLevel >= 2) {
      Log.d(AppLog.getTag(this), AppLog.withThreadName("leaveChannelAndLogout"))
    }
    rtmChannel?.also { channel ->
      channel.leave(
        CallbackAdapter<Void> {
          rtmChannel = null
          rtmClient?.also { client ->
            client.logout(
              CallbackAdapter<Void> { rtmClient = null }.apply {
                if (AppLog.logLevel >= 2) {
                  Log.d(AppLog.getTag(this), AppLog.withThreadName("leaveChannelAndLogout logout"))
                }
              }
            )
          }
        }.apply {
          if (AppLog.logLevel >= 2) {
            Log.d(AppLog.getTag(this), AppLog.withThreadName("leaveChannelAndLogout leave"))
          }
        }
      )
    }
  }

  /**
   * andThen subscribes to the join only after login has completed, so the client it needs is
   * already stored. If the attribute fetch fails, the adapter passes null and the let skips the
   * callback.
   */
  fun loginAndJoinChannel(channel: String, userId: String): Completable {
    return login2(userId)
      .andThen(createAndJoinChannel2(channel))
      .doOnComplete {
        if (AppLog.logLevel >= 2) {
          Log.d(AppLog.getTag(this), AppLog.withThreadName("loginAndJoinChannel complete"))
        }
        rtmClient?.also { client ->
          client.getChannelAttributes(channel, CallbackAdapter<List<RtmChannelAttribute>> {
            it?.let(onAttributesUpdated)
          }.apply {
            if (AppLog.logLevel >= 2) {
              Log.d(AppLog.getTag(this), AppLog.withThreadName("getChannelAttributes"))
            }
          })
        }
      }
  }

  /**
   * Splits the map by value. Example: {"topic":"a","bgm":""} sets topic with userId as the last
   * updater and the current time, then deletes bgm. Does nothing when no channel is joined.
   */
  fun addOrUpdateAttributes(userId: String, attributes: Map<String, String>) {
    if (AppLog.logLevel >= 2) {
      Log.d(AppLog.getTag(this), AppLog.withThreadName("addOrUpdateChannelAttributes $userId $attributes"))
    }
    val channelId = rtmChannel?.id ?: return
    val updateAttributes = attributes
      .filterValues { it.isNotEmpty() }
      .map { RtmChannelAttribute(it.key, it.value, userId, Clock.currentMillis()) }
    // Empty values mark attributes to delete
    val removeKeys = attributes
      .filterValues { it.isEmpty() }
      .map { it.key }

    // When every value is empty there is nothing to set, so the keys are deleted straight away
    // without waiting on an update.
    if (updateAttributes.isEmpty()) {
      deleteAttributes(channelId, removeKeys)
    } else {
      val client = rtmClient ?: return
      client.addOrUpdateChannelAttributes(
        channelId, updateAttributes, ChannelAttributeOptions(true),
        CallbackAdapter<Void> { deleteAttributes(channelId, removeKeys) }.apply {
          if (AppLog.logLevel >= 2) {
            Log.d(AppLog.getTag(this), AppLog.withThreadName("addOrUpdateChannelAttributes"))
          }
        }
      )
    }
  }

  private fun deleteAttributes(channelId: String, keys: List<String>) {
    // An empty key list skips the SDK call entirely.
    if (keys.isEmpty()) return
    rtmClient?.let {
      it.deleteChannelAttributesByKeys(
        channelId, keys, ChannelAttributeOptions(true),
        CallbackAdapter<Void>().apply {
          if (AppLog.logLevel >= 2) {
            Log.d(AppLog.getTag(this), AppLog.withThreadName("deleteChannelAttributesByKeys"))
          }
        }
      )
    }
  }

  /**
   * checkNotNull throws IllegalStateException when no channel has been joined or no client is
   * logged in. A failed send is only logged.
   */
  fun sendMessage(message: String) {
    checkNotNull(rtmChannel)
      .sendMessage(
        checkNotNull(rtmClient).createMessage(message),
        CallbackAdapter<Void>().apply {
          if (AppLog.logLevel >= 2) {
            Log.d(AppLog.getTag(this), AppLog.withThreadName("sendMessage $message"))
          }
        }
      )
  }
}
