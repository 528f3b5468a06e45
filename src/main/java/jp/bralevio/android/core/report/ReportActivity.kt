/*
 * Runs the screen for reporting a user, with an optional post, and acts as the ReportView for a
 * presenter. Args carry the user and the post as JSON in the launch intent, and the presenter is
 * built lazily from them when onCreate calls bindView. User input (category taps, reason edits,
 * picked images, the send item) goes to the presenter, which calls back through the ReportView
 * overrides to fill views, toggle sending, send the inquiry and finish. Picked images come back
 * through ImagePicker, so it needs the forwarded onActivityResult calls.
 */
package jp.bralevio.android.core.report

import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.JsonSyntaxException
import com.jakewharton.rxbinding3.widget.textChanges
import jp.bralevio.android.core.R
import jp.bralevio.android.core.analytics.AnalyticsEvent
import jp.bralevio.android.core.animation.GenderSelectionStyle
import jp.bralevio.android.core.avatar.ImageLoader as ProfileImageLoader
import jp.bralevio.android.core.avatar.ImagePicker
import jp.bralevio.android.core.base.BaseActivity
import jp.bralevio.android.core.chat2.ReportInteractor
import jp.bralevio.android.core.common.PermissionType
import jp.bralevio.android.core.binding.ScrollViewBinding
import jp.bralevio.android.core.model.InquiryCategory
import jp.bralevio.android.core.model.Post
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.android.core.model.statusText
import jp.bralevio.android.core.timeline.PostItemImageView
import jp.bralevio.android.core.store.FileCache
import jp.bralevio.common.view.MultiBindingAdapter
import jp.bralevio.common.view.SpacingItemDecoration
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.onClickDebounced
import jp.bralevio.common.view.setMenuItemClickAction
import app.media.imaging.ImageLoader
import app.navigation.argsFromIntent
import app.navigation.gsonForRealm
import app.navigation.toRealmJson
import app.text.stripSuruSuffix
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

class ReportActivity : BaseActivity(), ReportView {
    /**
     * Parcelable launch arguments. writeToParcel and createFromParcel use the same order, user
     * first and then post. The user string is asserted non-null on read, and postJson stays null
     * when the Args come from fromUser.
     */
    class Args(val userJson: String, val postJson: String?) :
        Parcelable {
        override fun describeContents() = 0
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(userJson)
            out.writeString(postJson)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Args> =
                object : Parcelable.Creator<Args> {
                    override fun createFromParcel(parcel: Parcel) =
                        Args(parcel.readString()!!, parcel.readString())

                    override fun newArray(size: Int): Array<Args?> =
                        arrayOfNulls(size)
                }

            fun fromUser(user: User) = Args(
                user.toRealmJson(),
                null
            )

            fun fromUserAndPost(user: User, post: Post) = Args(
                user.toRealmJson(),
                post.toRealmJson()
            )
        }
    }

    private val reportService: GenderSelectionStyle by inject()
    private val reportViewModel: InquiryReport by inject()
    private val binding by lazyNone { ScrollViewBinding.inflate(layoutInflater) }
    /**
     * Resolved from Koin under a qualifier name read from reportService, with this activity as the
     * parameter. It is lazy, so the lookup happens on first use by showUser or an image item.
     */
    private val presenterHolder by lazyNone {
        get<ProfileImageLoader>(named(reportService.imageLoaderComponentName)) {
            parametersOf(
                this
            )
        }
    }
    /**
     * Built on first access from the intent's Args. onCreate reaches it through setupReasonInput
     * and then bindView.
     */
    private val presenter: ReportPresenter by lazyNone {
        val args = intent.argsFromIntent<Args>()
        ReportPresenterImpl(
            this,
            get<ReportInteractor>(),
            args.userJson.let {
                try {
                    gsonForRealm(false).fromJson(
                        it,
                        User::class.java
                    )
                } catch (e: JsonSyntaxException) {
                    null
                }
            }!!,
            args.postJson?.let {
                try {
                    gsonForRealm(false).fromJson(
                        it,
                        Post::class.java
                    )
                } catch (e: JsonSyntaxException) {
                    null
                }
            }
        )
    }
    /**
     * Assigned in onCreate and used by openImagePicker and onActivityResult.
     */
    private lateinit var mediaChooser: ImagePicker
    private val preferences4: FileCache by inject()
    /**
     * Each image item is given presenter::confirmRemoveImage as its remove callback, so removal
     * goes through the presenter.
     */
    private val adapter = MultiBindingAdapter({
        ImageAttachmentItem(
            reportService,
            presenterHolder,
            presenter::confirmRemoveImage
        )
    })

    /**
     * Stays null until onCreateOptionsMenu runs. Until then, setSendEnabled calls have no effect.
     */
    private var optionsMenuItem: MenuItem? = null

    /**
     * Only the first picked path is passed on, and an empty result is ignored.
     */
    private fun onImagesGot(result: ImagePicker.ImagePickResult) {
        if (result.imageFilePaths.isNotEmpty()) {
            presenter.addImage(result.imageFilePaths.first())
        }
    }


    private fun setupRecycler() {
        binding.recyclerView.apply {
            setHasFixedSize(true)
            adapter = this@ReportActivity.adapter
            // A horizontal strip of attached images with 10f spacing between items.
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            addItemDecoration(
                SpacingItemDecoration(
                    10f,
                    true
                )
            )
        }
    }


    private fun setupReasonInput() {
        binding.textCategory.onClickDebounced(presenter::showCategories)
        // RxBinding's textChanges also emits the current text on subscribe, so the presenter gets
        // the starting reason and then every edit.
        addDisposable(binding.textReason.textChanges().subscribe {
            presenter.updateReason(it.toString())
        })

    }

    override fun sendReport(reasonRes: Int, inquiry: String, postId: Long) {
        // Passes this activity twice and a fixed 0 along with the reason, the inquiry text and the
        // post id. The analytics event then maps the same reasonRes to an InquiryCategory.
        reportViewModel.sendInquiry(
            this,
            this,
            reasonRes,
            0,
            inquiry,
            postId
        )
        appConfig.logEvent(
            AnalyticsEvent.settingContactUsSent(
                InquiryCategory.fromResId(
                    reasonRes
                )
            )
        )
    }

    override fun showCategory(category: ReportCategory) {
        binding.textCategory.text = getString(category.getTitleRes())
    }

    override fun showImages(imageUris: List<String>) {
        adapter.items = imageUris
    }

    override fun setSendEnabled(isEnabled: Boolean) {
        optionsMenuItem?.isEnabled = isEnabled
    }

    override fun showCategories(categories: List<ReportCategory>) {
        // A new popup anchored on the category text is built for each call. Every category becomes
        // a menu item, and tapping an item sends that category to selectCategory.
        val popupMenu = PopupMenu(binding.root.context, binding.textCategory)
        categories.forEach { category ->
            popupMenu.menu.add(category.getTitleRes())
                .setMenuItemClickAction {
                    presenter.selectCategory(
                        category
                    )
                }
        }
        popupMenu.show()
    }

    override fun showBody(description: String) {
        binding.secondText.let {
            it.text = description
            // A blank description hides the view instead of showing empty text.
            it.isVisible = description.isNotBlank()
        }
    }

    override fun setTitle2(titleRes: Int) {
        binding.sixthText.text = getString(titleRes)
    }

    override fun setResult() {
        // Returns RESULT_OK with an empty Intent and then closes the screen.
        setResult(RESULT_OK, Intent())
        finish()
    }

    override fun showUser(user: User) {
        binding.thirdText.text = user.nickname
        presenterHolder.loadProfileImage(
            user,
            binding.imageContentIcon
        )

        // The second argument of statusText is resolved from Koin by its parameter type.
        binding.fourthText.text = user.statusText(resources, get())
    }

    override fun showPost(post: Post) {
        // An image view is added only when the post has an attachment thumbnail.
        if (post.attachmentThumbnail != null) {
            binding.viewPostContent.addView(PostItemImageView(binding.root.context).apply {
                bind(
                    ImageLoader.forContext(context),
                    navigator,
                    appConfig,
                    post
                )
            })
        }
        // The container is shown only if it holds at least one child, so a post without a
        // thumbnail leaves it gone.
        binding.viewPostContent.visibility = if (binding.viewPostContent.childCount != 0) View.VISIBLE else View.GONE
    }

    override fun openImagePicker() {
        requestPermissions(PermissionType.MEDIA_CHOOSER) {
            // Picking starts only when the permission is granted, and a denial does nothing.
            if (it) {
                // Square (1:1) aspect ratio
                mediaChooser.startSingleImagePick(1f to 1f)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so that ImagePicker can match its own request codes and deliver results to
        // onImagesGot.
        mediaChooser.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        mediaChooser = ImagePicker(
            this,
            preferences4,
            get(),
            get(),
            ::onImagesGot
        )
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.common_report).stripSuruSuffix()
        // The recycler and the reason input are wired before bindView, so the presenter's first
        // callbacks find them ready.
        setupRecycler()
        setupReasonInput()
        presenter.bindView()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The send item is always shown as an action. Its starting state is read from
        // presenter.isSendable, because setSendEnabled calls made before the menu existed were
        // dropped.
        optionsMenuItem = menu.add(R.string.common_send).apply {
            setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setMenuItemClickAction(presenter::submit)
            isEnabled = presenter.isSendable
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun showPostDate(time: CharSequence) {
        // Shows the time text exactly as the presenter formatted it.
        binding.fifthText.text = time
    }
}
