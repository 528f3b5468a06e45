/*
 * Runs the post-composing screen: it builds a PostComposer presenter from a Post decoded out of
 * the launch intent's JSON argument, passes itself in as the PostView, and wires the text field,
 * image strip, hashtag list, media, call and send buttons to presenter callbacks. Data flows out
 * through user events and picker results (onImagesGot, onActivityResult) into the presenter. It
 * flows back in through the PostView overrides, which redraw the adapters, highlights, counter and
 * button states. onCreate must set the content view before init, because init touches binding
 * views and ends by calling presenter.onViewAttached once everything is wired.
 */
package jp.bralevio.android.core.post

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.navigation.argsFromIntent
import app.navigation.gsonForRealm
import app.text.collapseNewlines
import com.google.gson.JsonSyntaxException
import com.jakewharton.rxbinding3.widget.textChanges
import io.reactivex.Observable
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.animation.GenderSelectionStyle
import jp.bralevio.android.core.avatar.ImagePicker
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.base.BaseActivity
import jp.bralevio.android.core.binding.SearchScreenBinding2
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.ActivityRequest
import jp.bralevio.android.core.common.AppNavigator
import jp.bralevio.android.core.hashtag.HashtagViewHolder
import jp.bralevio.android.core.hashtag.TagCount
import jp.bralevio.android.core.maintenance.Feature
import jp.bralevio.android.core.maintenance.MaintenanceGate
import jp.bralevio.android.core.model.Post
import jp.bralevio.android.core.store.FileCache
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.common.view.MultiBindingAdapter
import jp.bralevio.common.view.SpacingItemDecoration
import jp.bralevio.common.view.getColorFromResources
import jp.bralevio.common.view.linkifyWithClicks
import jp.bralevio.common.view.onClickDebounced
import jp.bralevio.common.view.setClickAction
import jp.bralevio.common.view.lazyNone
import java.io.File
import org.koin.android.ext.android.get
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

class CreatePostActivity : BaseActivity(), PostView {

    /**
     * Stays null until init runs, so picker calls made before then are silently skipped through
     * the safe calls.
     */
    private var imagePicker: ImagePicker? = null

    private val editorHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get<GenderSelectionStyle>()
    }

    private val args by lazyNone {
        intent.argsFromIntent<Args>()
    }

    private val avatarLoader by lazyNone {
        // Resolves the ImageLoader registered under the style's component name, with this activity
        // as the construction parameter.
        get<ImageLoader>(named(editorHelper.imageLoaderComponentName)) { parametersOf(this) }
    }

    private val session by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get<UserInteractor>()
    }

    private val featureFlags by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get<MaintenanceGate>()
    }

    private val binding: SearchScreenBinding2 by lazyNone {
        SearchScreenBinding2.inflate(layoutInflater)
    }

    private val composeState by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get<FileCache>()
    }

    private val settings by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get<FeatureConfig>()
    }

    /**
     * Built on first access, and in init that happens at the bound reference passed to buttonPost.
     * The decoded post may be null, and PostComposer accepts it as nullable.
     */
    private val presenter by lazyNone {
        val toPostJson = args.toPostJson
        val gson = gsonForRealm(false)
        // JSONが不正な場合は null として扱う
        val post = try { gson.fromJson(toPostJson, Post::class.java) } catch (e: JsonSyntaxException) { null }

        PostComposer(
            this,
            get(),
            get(),
            get(),
            get(),
            post,
            get(),
            get(),
            get(),
            get { parametersOf(this) },
            get(),
            featureFlags
        )
    }

    /**
     * The holder factories are lambdas, so the presenter is only touched when a holder is created,
     * not when the adapter is built.
     */
    private val hashtagAdapter = MultiBindingAdapter(
        { HashtagViewHolder(presenter::onHashtagSelected) }
    )

    private val mediaAdapter = MultiBindingAdapter(
        {
            ImageAdapter(
                presenter::onOpenImageViewer,
                presenter::onRemoveImage,
                presenter::onImageClick
            )
        },
        {
            ImageCounterViewHolder {
                presenter.onViewSelectedImagesClick()
            }
        }
    )

    /**
     * 選択された画像のパスを受け取る
     *
     * @param mediaFilePaths
     */
    private fun onImagesGot(mediaFilePaths: ImagePicker.ImagePickResult) {
        presenter.onImagesPicked(mediaFilePaths.imageFilePaths)
    }

    private fun init() {
        avatarLoader.loadProfileImage(session.currentUser, binding.imageAvatar)

        imagePicker = ImagePicker(
            this,
            composeState,
            get(),
            get(),
            ::onImagesGot
        )

        binding.layoutCreateImage.recyclerView.apply {
            layoutManager = LinearLayoutManager(
                context,
                LinearLayoutManager.HORIZONTAL,
                false
            )
            adapter = mediaAdapter
            addItemDecoration(
                SpacingItemDecoration(5f, true)
            )
        }

        binding.editPost.apply {
            // カーソル位置の変化を検知する
            accessibilityDelegate = object : View.AccessibilityDelegate() {
                // Calls super first so normal accessibility dispatch continues, and only
                // selection-change events trigger a hashtag refresh.
                override fun sendAccessibilityEvent(host: View, eventType: Int) {
                    super.sendAccessibilityEvent(host, eventType)
                    if (eventType == AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED) {
                        presenter.requestHashtagRefresh()
                    }
                }
            }
        }

        binding.avatarImage.visibility = if (settings.isMediaPostEnabled()) View.VISIBLE else View.GONE
        binding.avatarImage.onClickDebounced {
            presenter.onMediaChooserClick(this)
        }

        // The bound reference evaluates presenter immediately, so the presenter and all its
        // injected dependencies are created here rather than later.
        binding.buttonPost.onClickDebounced(presenter::onSendClick)

        val underMaintenance = featureFlags.isUnderMaintenance(Feature.Call)
        // 通話機能の表示
        val showCall = preferences.isGroupCallEnabled && !underMaintenance
        binding.thumbnailImage.visibility = if (showCall) View.VISIBLE else View.GONE
        binding.thumbnailImage.setClickAction {
            presenter.onCallButtonClick(isVideo = false)
        }

        binding.iconImage.visibility = if (showCall) View.VISIBLE else View.GONE
        binding.iconImage.setClickAction {
            presenter.onCallButtonClick(isVideo = true)
        }

        binding.editPost.requestFocus()

        binding.itemList.apply {
            layoutManager = LinearLayoutManager(context)
            setHasFixedSize(true)
            adapter = hashtagAdapter
        }

        presenter.onViewAttached()
    }

    override fun setControlsVisible(
        enableCamera: Boolean,
        enableCall: Boolean,
        enableVideoCall: Boolean,
        validate: Boolean
    ) {
        // Only alpha changes, 1.0 versus 0.5, so dimmed controls still receive clicks and the
        // presenter must guard its own actions.
        binding.avatarImage.alpha = if (enableCamera) 1.0f else 0.5f
        binding.thumbnailImage.alpha = if (enableCall) 1.0f else 0.5f
        binding.iconImage.alpha = if (enableVideoCall) 1.0f else 0.5f
        binding.buttonPost.alpha = when (validate) {
            true -> 1.0f
            else -> 0.5f
        }
    }

    override fun getRange(): Pair<Int, Int> {
        val start = binding.editPost.selectionStart
        val end = binding.editPost.selectionEnd
        // Returns the selection as (smaller, larger). For example, start 7 and end 3 give (3, 7),
        // and a plain caret gives two equal values.
        return if (start < end) {
            start to end
        } else {
            end to start
        }
    }

    override fun close() {
        finish()
    }

    override fun getTextChanges(): Observable<String> {
        return binding.editPost.textChanges().map { it.toString() }
    }

    override fun moveItem(start: Int, end: Int) {
        // 対象範囲の文字色を変更
        binding.editPost.text.setSpan(
            ForegroundColorSpan(resources.getColorFromResources(ColorRes.highlight)),
            start,
            end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    override fun removeAt(position: Int) {
        // Shows the given number followed by "/200", so 42 displays as "42/200".
        binding.emptyText.text = "$position/200"
    }

    override fun openImageFile(imageFilePath: String) {
        imagePicker?.startCrop(Uri.fromFile(File(imageFilePath)))
    }

    override fun getText(): String {
        val text = binding.editPost.text.toString()
        // Hands the presenter the text after collapseNewlines, not the raw edit buffer.
        return text.collapseNewlines()
    }

    override fun startMultiImagePick(selectLimit: Int) {
        imagePicker?.startMultiImagePick(selectLimit)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The selected-images screen is handled here. A non-OK result returns without forwarding,
        // and every other request code goes to the image picker.
        if (requestCode == ActivityRequest.POST_SHOW_SELECTED_IMAGES.index) {
            if (resultCode == Activity.RESULT_OK) {
                presenter.setMediaItems(AppNavigator.imagesFromIntent(data!!))
            }
            return
        }
        imagePicker?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // binding is inflated lazily on this first access, and it must be in place before init
        // reads its child views.
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(StringRes.createPost)
        init()
    }

    override fun showHashtags(tags: List<TagCount>) {
        hashtagAdapter.items = tags
    }

    override fun showMedia(mediaViewModels: List<MediaViewModel>) {
        val visible = mediaViewModels.isNotEmpty()
        mediaAdapter.items = mediaViewModels
        // Hides the whole image strip when the list is empty, and shows it otherwise.
        binding.layoutCreateImage.root.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setText(newText: String) = binding.editPost.run {
        // Replacing the text resets the buffer, so linkify and the caret position are applied
        // again afterward.
        setText(newText, TextView.BufferType.EDITABLE)

        // Links for the hashtag deep-link scheme open through the navigator's browser route when
        // clicked.
        linkifyWithClicks(false, coreServices.deepLinkSchemeHashtag) {
            navigator.browser(it)
        }

        requestFocus()
        // Puts the caret at the end, so "abc" leaves the selection at 3.
        setSelection(length())
    }

    override fun showError(isVisible: Boolean, replyText: String) {
        binding.textReply.visibility = if (isVisible) View.VISIBLE else View.GONE
        binding.textReply.text = replyText

        // Runs on every call, visible or not, after the text and visibility are set.
        editorHelper.initCloseButton(binding.textReply)
    }

    class Args(
        val toPostJson: String
    ) : Parcelable {
        override fun describeContents() = 0

        /**
         * Writes the single string field, which createFromParcel reads back in the same order. The
         * field is non-null, so the non-null assertion on read matches what is written.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(toPostJson)
        }

        companion object {

            @Suppress("unused")
            @JvmField val CREATOR: Parcelable.Creator<Args> = object : Parcelable.Creator<Args> {
                override fun createFromParcel(parcel: Parcel) = Args(parcel.readString()!!)

                override fun newArray(size: Int) = arrayOfNulls<Args>(size)
            }
        }
    }
}
