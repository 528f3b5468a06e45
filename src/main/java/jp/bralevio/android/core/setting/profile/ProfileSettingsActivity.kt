/*
 * Edits the current user's profile (nickname, age, place, biography, gender and icon) and serves
 * as the view for a presenter injected with this activity as its parameter. onCreate inflates the
 * views from the injected GenderSelectionStyle, builds the image picker, wires clicks and
 * text-change streams to presenter calls, then fills the fields from the current user and loads
 * the icon. The presenter reads the field getters and calls back to set age or place, show the age
 * dialog, request media access or hand over a picked image. A picked image is kept in imageUri and
 * imageChanged, which drive both the icon and the save item's enabled state.
 */
package jp.bralevio.android.core.setting.profile

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import androidx.core.view.isVisible
import app.text.collapseNewlines
import com.jakewharton.rxbinding3.widget.textChanges
import io.reactivex.Observable
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.animation.GenderSelectionStyle
import jp.bralevio.android.core.base.BaseActivity
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.AgeRestrictDialog
import jp.bralevio.android.core.common.PermissionType
import jp.bralevio.android.core.model.Gender
import jp.bralevio.android.core.profile.PrefectureProvider
import jp.bralevio.android.core.store.FileCache
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.avatar.ImagePicker
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.onClickDebounced
import jp.bralevio.common.view.onMenuItemClickDebounced
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

internal class ProfileSettingsActivity : BaseActivity(), ProfileSettingsView {

    private val binding: GenderSelectionStyle by inject()
    private val sessionStore: FileCache by inject()
    private val profileStore: PrefectureProvider by inject()
    private val userRepository: UserInteractor by inject()

    private val presenter: ProfilePresenterContract by inject { parametersOf(this) }
    private val imageUploader: ImageLoader by lazyNone {
        // Resolved by the qualifier name that the style object supplies, and only on first use,
        // which is the updateIcon call at the end of init.
        get<ImageLoader>(named(binding.imageLoaderComponentName)) { parametersOf(this) }
    }

    /**
     * Assigned in onCreate; requestMediaPermission and onActivityResult dereference it and so
     * depend on onCreate having run.
     */
    private lateinit var mediaChooser: ImagePicker
    private val viewBinding: GenderSelectionStyle.ProfileEditViews by lazyNone { binding.createViewHolder(layoutInflater) }
    private val ageRestrictDialog: AgeRestrictDialog by lazyNone { AgeRestrictDialog(requireContext(), navigator, false, false) }

    private var imageUri: String? = null
    /**
     * Set to true on the first selection and never reset here. While it is false, updateIcon shows
     * the stored thumbnail and hasChanges ignores the icon.
     */
    private var imageChanged = false

    /**
     * Null until onCreateOptionsMenu runs, so an earlier updateSaveMenu call does nothing.
     */
    private var menuItem: MenuItem? = null

    override val isNewUser: Boolean get() = userRepository.currentUser == null
    override val pendingImageUri: String? get() = imageUri
    override val nickname: String
        get() {
            val t = viewBinding.nicknameEditor.text.toString()
            // Newlines become spaces and the ends are trimmed, so "  Ann\nLee " yields "Ann Lee".
            return t.replace("\n", " ").trim()
        }
    override val age: Int
        get() {
            val text = viewBinding.ageEditor
            // Empty or "not set" text yields 0. Any other text is parsed with toInt, so the field
            // must hold only digits, as written by setAge.
            return if (text.isTextEmpty) 0 else text.text.toString().toInt()
        }
    override val place: String
        get() {
            val text = viewBinding.placeEditor
            // The "not set" placeholder is reported as "" so it compares equal to an empty stored
            // place.
            return if (text.isTextEmpty) "" else text.text.toString()
        }
    override val biography: String
        get() {
            return viewBinding.biographyEditor.text.toString().collapseNewlines()
        }
    override val gender: Gender get() = viewBinding.genderView.selectedGender

    override fun onImageSelected(imageUriString: String) {
        imageUri = imageUriString
        imageChanged = true
        updateIcon()
        updateSaveMenu()
    }

    override fun requestMediaPermission() {
        // The picker starts only once permission is granted, with a square 1:1 aspect pair.
        requestPermissions(PermissionType.MEDIA_CHOOSER) { granted ->
            if (granted) mediaChooser.startSingleImagePick(1f to 1f)
        }
    }

    override fun setAge(ageString: String) {
        viewBinding.ageEditor.setText(ageString)
    }

    override fun setPlace(placeString: String) {
        viewBinding.placeEditor.setText(placeString)
    }

    override fun closeScreen() {
        finish()
    }

    override fun updateSaveMenu() {
        menuItem?.isEnabled = hasChanges()
    }

    @SuppressLint("SetTextI18n")
    override fun showBiographyLength(count: Int) {
        // For example, a count of 42 shows the biography label followed by "(42/100)".
        viewBinding.biographyText.text = "${getString(StringRes.biography)} ($count/100)"
    }

    override fun updateIcon() {
        val binding = viewBinding
        // A selected image wins. Otherwise the stored thumbnail is used, which is null for a new
        // user; the selected gender is passed along with it.
        val pictureUri = if (imageChanged) imageUri else userRepository.currentUser?.profileIconThumbnail
        imageUploader.loadProfileImage(
            pictureUri,
            binding.genderView.selectedGender,
            binding.avatarImage
        )
    }

    override fun showAgeRestriction() {
        ageRestrictDialog.showDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the result so the picker can deliver picks through onImagesGot.
        mediaChooser.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(viewBinding.root)
        setSupportActionBar(viewBinding.toolbar)
        supportActionBar?.apply {
            title = getString(StringRes.profileSettings)
            setDisplayHomeAsUpEnabled(true)
        }
        // Built before init so picker callbacks have a target. Picks arrive in onImagesGot, which
        // passes them to the presenter.
        mediaChooser =
            ImagePicker(this, sessionStore, get(), get(), ::onImagesGot)
        init()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menu.add(StringRes.save).apply {
            // Starts disabled; only updateSaveMenu enables it, when hasChanges is true.
            isEnabled = false
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            onMenuItemClickDebounced(presenter::onSaveClicked)
        }.also {
            menuItem = it
        }
        return true
    }

    override fun onPause() {
        super.onPause()
        // Closes the age dialog whenever the screen leaves the foreground.
        ageRestrictDialog.dismissDialog()
    }

    private fun bindUser() {
        with(viewBinding) {
            // With no current user, the fields keep their inflated contents.
            val user = userRepository.currentUser ?: return
            nicknameEditor.setText(user.nickname)
            user.gender?.let {
                genderView.selectedGender = Gender.fromCode(it)
            }
            // A stored age of 0 is treated as unset and leaves the field untouched.
            user.age?.takeIf { it != 0 }?.let { ageEditor.setText(it.toString()) }
            user.place?.let { p ->
                val place = if (p !in profileStore.getPrefectureNames()) "" else p
                placeEditor.setText(place)
            }
            user.biography?.let(biographyEditor::setText)
        }
    }

    // The "not set" placeholder text counts as empty input.
    private val EditText.isTextEmpty: Boolean get() = text.isEmpty() || text.toString() == getString(StringRes.notSet)

    private fun init() {
        with(viewBinding) {
            profileIconButton.onClickDebounced { presenter.onStop() }
            ageEditor.onClickDebounced { presenter.showAgePicker() }
            // The place row is hidden entirely when there are no prefecture names.
            placeContainer.isVisible = profileStore.getPrefectureNames().isNotEmpty()
            placeEditor.onClickDebounced { presenter.showPlacePicker() }
            // Any edit to nickname, age or place calls presenter.onPause(). The subscription is
            // handed to addDisposable.
            addDisposable(
                Observable.merge(
                    nicknameEditor.textChanges(),
                    ageEditor.textChanges(),
                    placeEditor.textChanges()
                )
                    .subscribe {
                        presenter.onPause()
                    }
            )
            addDisposable(
                biographyEditor.textChanges().subscribe {
                    presenter.onTextChanged(it.toString())
                }
            )
            genderView.setOnSelectedGenderChanged { presenter.onStart() }
        }
        // Runs after the listeners are wired, so the setText calls here also reach the presenter
        // through textChanges.
        bindUser()
        updateIcon()
    }

    private fun hasChanges(): Boolean {
        // A new user only needs a non-empty nickname to save.
        return if (isNewUser) {
            nickname.isNotEmpty()
        } else {
            // If the user has disappeared, the screen still counts as changed.
            val user = userRepository.currentUser ?: return true

            // Compares the normalised field values (placeholders become 0 or "") and the gender
            // code with the stored user.
            user.nickname != nickname ||
                    user.biography != biography ||
                    user.place != place ||
                    user.age != age ||
                    user.gender != gender.code ||
                    imageChanged
        }
    }

    private fun onImagesGot(images: ImagePicker.ImagePickResult) {
        // Passes only the file paths of the picked images on to the presenter.
        presenter.onImagesSelected(images.imageFilePaths)
    }
}
