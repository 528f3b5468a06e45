/*
 * Runs one chat room's screen. It closes at once unless the intent's room id is nonzero and the
 * local store holds that room; otherwise it wires up the message list, input buttons, opponent
 * badge and saved draft. Messages flow from the local store into MessageAdapter: each store change
 * for the room, and each resume, reloads up to messageLimit messages and hands them to the
 * adapter. While the screen is resumed, a self-reposting Runnable calls synchronizeWithServer on
 * chatPresenter every 5000 ms, and the companion's currentRoomId is set in onResume and reset to 0
 * in onPause.
 */
package jp.bralevio.android.core.chat

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.realm.RealmObject
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import kotlinx.parcelize.Parcelize
import app.navigation.argsFromIntent
import app.ui.drawable.tinted
import jp.bralevio.android.core.R
import jp.bralevio.android.core.ads.AdManager
import jp.bralevio.android.core.base.BaseActivity
import jp.bralevio.android.core.common.ActivityRequest
import jp.bralevio.android.core.common.PermissionType
import jp.bralevio.android.core.custom.EndlessScrollListener
import jp.bralevio.android.core.binding.SearchScreenBinding
import jp.bralevio.android.core.fcm.FcmNotifier
import jp.bralevio.android.core.fcm.NotificationType
import jp.bralevio.android.core.idcardcheck.IdCardCheckPresenter
import jp.bralevio.android.core.model.realm.ChatRoom
import jp.bralevio.android.core.model.realm.ChatRoomDraft
import jp.bralevio.android.core.model.realm.Message
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.android.core.store.FileCache
import jp.bralevio.android.core.store.LocalDataSource
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.avatar.ImagePicker
import jp.bralevio.android.core.animation.ButtonStyleBase
import jp.bralevio.android.core.animation.ListItemPadding
import jp.bralevio.common.view.getViewColor
import jp.bralevio.common.view.getViewDrawable
import jp.bralevio.common.view.hideKeyboard
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.onClickDebounced
import jp.bralevio.common.view.onMenuItemClickDebounced
import jp.bralevio.common.view.setClickAction
import jp.bralevio.common.view.viewDpToPx
import jp.bralevio.common.view.createColorStateList

class ChatActivity : BaseActivity(), ChatScreen {

    companion object {
        /**
         * Shared by every instance. A value of 0 means no chat room is in the foreground, because
         * onPause writes 0 and a zero room id makes onCreate finish.
         */
        var currentRoomId: Long = 0L
            private set
    }

    /**
     * Parsed lazily from the launching intent on first access.
     */
    private val args: Args by lazyNone { intent.argsFromIntent() }

    private val realmManager: LocalDataSource<RealmObject> by inject()
    /**
     * Koin receives this activity and the room id, so args must be readable whenever the presenter
     * is first touched.
     */
    private val chatPresenter: ChatView by inject { parametersOf(this, args.roomId) }
    private val viewModel: ListItemPadding by inject()
    private val adsManager: AdManager by inject()
    private val helper: ButtonStyleBase by inject { parametersOf(this) }
    private val pushManager: FcmNotifier by inject()
    private val userManager: FileCache by inject()
    private val idCardPresenter: IdCardCheckPresenter by inject { parametersOf(this) }
    /**
     * Resolves the ImageLoader registered under the name that helper supplies, so the binding
     * chosen depends on helper's value at first use.
     */
    private val imageLoader: ImageLoader by lazyNone {
        get<ImageLoader>(named(helper.imageLoaderComponentName)) { parametersOf(this) }
    }
    private val binding: SearchScreenBinding by lazyNone { SearchScreenBinding.inflate(layoutInflater) }

    private lateinit var room: ChatRoom
    private lateinit var mediaChooser: ImagePicker
    private lateinit var recyclerAdapter: MessageAdapter
    /**
     * Set through setRefreshing. While it is true, onResume does not start the periodic sync.
     */
    private var initialLoading = false
    /**
     * Upper bound on messages read from the store. hideKeyboard raises it by 50, so the next
     * reload returns older messages too.
     */
    private var messageLimit = 50L
    private var listener: Disposable? = null
    private var endlessScrollListener: EndlessScrollListener? = null

    // 定期的にメッセージを更新する
    private val autoUpdatingList = object : Runnable {
        override fun run() {
            chatPresenter.synchronizeWithServer()
            // Reposts itself, so once started it repeats every 5000 ms until setUpdatingEnabled
            // removes the callback.
            binding.recyclerView.postDelayed(this, 5000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A room id of 0 or an unknown room leaves nothing to show, so the screen closes before
        // any view wiring.
        if (args.roomId == 0L) {
            finish()
            return
        }
        val room = realmManager.getChatRoom(args.roomId)
        if (room == null) {
            finish()
            return
        }
        // Logs the open event only on a fresh start, not on recreation from saved state and not
        // when opened from a notification.
        if (savedInstanceState == null && !args.fromNotification) {
            appConfig.logEventName("chat_room_open")
        }

        // Assigned only after both checks pass; every later read of room relies on onCreate
        // reaching this point.
        this.room = room

        supportActionBar?.title = room.opponentUser?.nickname
        // 画像選択
        mediaChooser = ImagePicker(
            this,
            userManager,
            get(),
            get(),
            ::onImagesGot
        )
        // メッセージの反映を監視
        listener = realmManager.observeChanges(args.roomId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { _ -> onMessagesChanged() }

        // Creates recyclerAdapter, which scrollToBottomAnimated and onMessagesChanged use.
        setupMessageAdapter()
        // 送信ボタン
        binding.sendButton.let { button ->
            helper.bindIcon(button)
            button.onClickDebounced(chatPresenter::showLoading)
        }
        // 画像送信ボタン
        binding.sendImageButton.let { button ->
            helper.bindLabel(button)
            button.onClickDebounced(chatPresenter::scrollToBottom)
        }
        val opponent = room.opponentUser
        // Badge precedence is dangerous, then isKenta, then verified. With no opponent user all
        // three are false and the icon is hidden.
        val isDangerous = opponent != null && opponent.dangerousUser
        val isKenta = opponent != null && opponent.recentlyKenta
        val isVerified = opponent != null && opponent.idVerified
        binding.verificationIcon.let { icon ->
            icon.visibility = if (isDangerous || isKenta || isVerified) View.VISIBLE else View.GONE
            // In the verified case, the id_verified drawable is inset by 5 dp on each side and
            // layered over the tinted background drawable.
            icon.setImageDrawable(when {
                isDangerous -> icon.getViewDrawable(R.drawable.dangerous)
                isKenta -> icon.getViewDrawable(R.drawable.recently_kenta)
                else -> LayerDrawable(
                    arrayOf<Drawable>(
                        icon.getViewDrawable(R.drawable.background).tinted(icon.getViewColor(R.color.fill)),
                        icon.getViewDrawable(R.drawable.id_verified).tinted(icon.getViewColor(R.color.border)).run {
                            InsetDrawable(this, icon.viewDpToPx(5F))
                        }
                    )
                )
            })
            icon.setClickAction { chatPresenter.notifyDataChanged() }
        }
        // 下書きがあれば復元
        val draft = realmManager.getChatRoomDraft(args.roomId)
        // A stored draft is put back into the input field through showToast, which sets the edit
        // text.
        if (draft != null) {
            showToast(draft.text)
        }
        chatPresenter.removeMessage(args.roomId)
    }

    /**
     * Up navigation saves the input as a draft before closing, as back does, so onCreate can
     * restore it next time.
     */
    override fun onSupportNavigateUp(): Boolean {
        saveCurrentDraft()
        finish()
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(R.string.menu_first).apply {
            icon = helper.createDefaultIcon(this@ChatActivity)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            onMenuItemClickDebounced {
                chatPresenter.attachToActivity(this@ChatActivity)
            }
        }
        menu.add(R.string.menu_second).apply {
            icon = helper.createPressedIcon(this@ChatActivity)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            onMenuItemClickDebounced {
                chatPresenter.showDialogs(supportFragmentManager)
            }
        }
        return true
    }

    override fun onPause() {
        super.onPause()
        // Stops the periodic sync and clears currentRoomId while the screen is not in front.
        setUpdatingEnabled(false)
        chatPresenter.refresh()
        currentRoomId = 0
    }

    override fun onResume() {
        super.onResume()
        scrollToBottomAnimated()
        // Unless setRefreshing(true) was the last call, restarts the sync with isHighFrequency
        // false, which posts the first run without delay.
        if (!initialLoading) {
            setUpdatingEnabled(true, false)
        }
        currentRoomId = args.roomId
        // Removes any pending MESSAGE notification for this room, since the room is now on screen.
        pushManager.cancel(this, NotificationType.MESSAGE.name, args.roomId)
        chatPresenter.start()
        // Runs on every resume, so the banner is reloaded each time.
        setupAdBanner()
    }

    override fun onBackPressed() {
        saveCurrentDraft()
        finish()
    }

    override fun clearInput() {
        requestPermissions(PermissionType.MEDIA_CHOOSER) { isGranted ->
            if (isGranted) {
                // Asks for one image with a 1f to 1f pair, and only after the media permission is
                // granted.
                mediaChooser.startSingleImagePick(1f to 1f)
            }
        }
    }

    override fun hideKeyboard() {
        // Widens the message window by 50. It takes effect on the next scrollToBottomAnimated, for
        // example when the store next reports a change.
        messageLimit += 50
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful return from the in-app report screen calls onBlockClicked. Every result is
        // then also passed to mediaChooser.
        if (requestCode == ActivityRequest.IN_APP_REPORT.index && resultCode == Activity.RESULT_OK) {
            chatPresenter.onBlockClicked()
        }
        mediaChooser.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Ends the store subscription so that no reload runs after destruction.
        listener?.dispose()
        listener = null
        super.onDestroy()
    }

    override fun setLoading(isLoading: Boolean) {
        recyclerAdapter.isMaskEnabled = isLoading
    }

    override fun setRefreshing(isRefreshing: Boolean) {
        initialLoading = isRefreshing
    }

    /**
     * Returns the current text of the input field.
     */
    override fun getRoomId(): String {
        return binding.editText.text.toString()
    }

    override fun close() {
        finish()
    }

    override fun showKeyboard() {
        idCardPresenter.checkStatus(this)
    }

    override fun getCurrentUser(): User? {
        return room.opponentUser
    }

    /**
     * A null CheckStep shows the normal input bar. A non-null one hides the bar and fills the
     * block panel from the step's resources.
     */
    override fun setMessageListener(emptyView: CheckStep?) {
        binding.layoutInput.apply {
            visibility = if (emptyView == null) View.VISIBLE else View.GONE
        }
        binding.layoutInputBlock.root.apply {
            visibility = if (emptyView != null) View.VISIBLE else View.GONE
        }
        if (emptyView != null) {
            binding.layoutInputBlock.root.apply {
                hideKeyboard()
            }
            // アイコン
            binding.layoutInputBlock.icon.apply {
                setBackgroundResource(R.drawable.background)
                // The icon's tint comes from the colour at the step's titleRes.
                setBackgroundTintList(createColorStateList(getViewColor(emptyView.titleRes)))
                setImageResource(emptyView.resolveText(viewModel))
            }
            // タイトル
            binding.layoutInputBlock.title.apply {
                setText(emptyView.actionRes)
            }
            // メッセージ
            binding.layoutInputBlock.message.apply {
                setText(emptyView.messageRes)
            }
            // アクション
            binding.layoutInputBlock.action.apply {
                // A skipRes of 0 hides the action button; its click handler is still attached.
                visibility = if (emptyView.skipRes != 0) View.VISIBLE else View.GONE
                onClickDebounced {
                    chatPresenter.setListener(emptyView)
                }
                if (emptyView.skipRes != 0) {
                    setText(emptyView.skipRes)
                }
            }
        }
    }

    override fun setUpdatingEnabled(isUpdating: Boolean, isHighFrequency: Boolean) {
        // Removes any pending run first, so repeated calls never stack two update loops. With
        // isHighFrequency true the first run waits 5000 ms; with false it is posted right away.
        binding.recyclerView.removeCallbacks(autoUpdatingList)
        if (isUpdating) {
            if (isHighFrequency) {
                binding.recyclerView.postDelayed(autoUpdatingList, 5000)
            } else {
                binding.recyclerView.post(autoUpdatingList)
            }
        }
    }

    override fun scrollToBottomAnimated() {
        // With the default limit of 50 and two hideKeyboard calls, this reads up to 150 messages.
        val list: List<Message> = realmManager.getMessages(args.roomId, messageLimit)
        recyclerAdapter.updateMessages(room.opponentUser, list)
    }

    override fun showToast(text: String) {
        binding.editText.setText(text)
    }

    private fun setupMessageAdapter() {
        val recyclerView = binding.recyclerView
        // RecyclerViewのセットアップ
        recyclerAdapter = MessageAdapter(chatPresenter, get(), imageLoader, helper, chatPresenter::showUserProfile)
        val layoutManager = LinearLayoutManager(recyclerView.context).also {
            // The messages come newest first: reversed, the newest sits against the input bar and
            // older ones page in above (EndlessScrollListener at the list's end).
            it.reverseLayout = true
        }
        recyclerView.layoutManager = layoutManager
        // Fixed size lets RecyclerView skip re-measuring itself when items change.
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = recyclerAdapter

        // アップページングの設定
        endlessScrollListener = EndlessScrollListener(layoutManager) {
            chatPresenter.release()
        }
        // Also kept in endlessScrollListener, so the field holds the same instance that is
        // registered here.
        recyclerView.addOnScrollListener(endlessScrollListener!!)
    }

    /**
     * 広告をロードする。
     */
    private fun setupAdBanner() {
        val binding = binding
        // With ads disabled, clears any banner left from an earlier resume and loads nothing.
        if (!adsManager.isAdEnabled()) {
            binding.layoutAd.removeAllViews()
            return
        }
        // Success swaps in the new ad view and failure just empties the container. The
        // subscription goes to addDisposable, so it is tracked beyond this method.
        adsManager.loadBannerAd(this)
            .subscribe({ adView ->
                binding.layoutAd.apply {
                    removeAllViews()
                    addView(adView)
                }
            }, { _ ->
                binding.layoutAd.apply {
                    removeAllViews()
                }
            }).let(::addDisposable)
    }

    /**
     * チャットリストが更新されたときの処理
     */
    private fun onMessagesChanged() {
        // Each store change reloads the message list from the store, then calls hideMenu on the
        // presenter.
        scrollToBottomAnimated()
        chatPresenter.hideMenu()
    }

    /**
     * 画像の選択が完了したときの処理
     */
    private fun onImagesGot(result: ImagePicker.ImagePickResult) {
        // Forwards the chosen files' paths to the presenter.
        chatPresenter.showImages(result.imageFilePaths)
    }

    /**
     * メッセージ入力の下書きを保存する。
     */
    private fun saveCurrentDraft() {
        // The draft is keyed by the room id. The text is stored even when it is empty.
        val draft = ChatRoomDraft().also {
            it.id = args.roomId
            it.text = binding.editText.text.toString()
        }
        realmManager.insert(draft)
    }

    /**
     * Parcelable so it can travel in the launching intent. fromNotification suppresses the
     * open-event log in onCreate.
     */
    @Parcelize
    class Args(
        val roomId: Long,
        val fromNotification: Boolean
    ) : Parcelable
}
