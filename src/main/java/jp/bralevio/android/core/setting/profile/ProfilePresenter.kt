/*
 * Drives the profile settings screen: it fills the age and place pickers, keeps the save menu and
 * biography counter current on lifecycle and text events, and on save runs an age check and a
 * ban-word check before sending the profile to the user interactor. New users go through
 * createUser and others through updateUser. Both paths show a progress dialog and register the
 * subscription with the view. On success they log an analytics event and close the screen; on
 * failure they pass the error to the view.
 */
package jp.bralevio.android.core.setting.profile

import androidx.appcompat.app.AlertDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jp.bralevio.android.core.AppConfig
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.R
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.BanWordFilter
import jp.bralevio.android.core.model.Post
import jp.bralevio.android.core.post.PostManager
import jp.bralevio.android.core.profile.PrefectureProvider

internal class ProfilePresenter(
    private val view : ProfileSettingsView,
    private val appConfig: AppConfig,
    private val featureConfig: FeatureConfig,
    private val postManager: PostManager,
    private val userInteractor: UserInteractor,
    private val prefectureSource : PrefectureProvider,
    private val appAnalytics : AnalyticsTracker,
    private val banWordChecker : BanWordFilter
) : ProfilePresenterContract {

    /**
     * Only the first selected path is used, and an empty list leaves the current image unchanged.
     */
    override fun onImagesSelected(imageFilePaths: List<String>) {
        if (imageFilePaths.isNotEmpty())
            view.onImageSelected(imageFilePaths.first())
    }

    override fun showAgePicker() {
        // The lower bound depends on the age-input feature (13 when it is on, 18 otherwise), and
        // the list always ends at 80.
        val minAge = if(featureConfig.isAgeInputEnabled) 13 else 18
        // Index 0 is the not-set label, so the dialog index maps straight into this list: with
        // minAge 13, which = 1 gives "13".
        val ages = listOf(view.getString(R.string.notSet)).plus((minAge..80).map { it.toString() })

        val snackItems = ages.toTypedArray()
        AlertDialog.Builder(view.requireContext())
                .setItems(snackItems) { _, which ->
                    view.setAge(ages[which])
                }.show()
    }

    override fun onSaveClicked() {
        val ageValue = view.age
        // A zero age skips the minor check, and the check only runs when the age-input feature is
        // on.
        if (featureConfig.isAgeInputEnabled && ageValue!=0 && with(userInteractor) { ageValue.isMinorAge() }) {
            view.showAgeRestriction()
            return
        }
        // Creation or update happens only when validation passes, and validation shows its own
        // error message.
        if(validateInputs()) {
            if (view.isNewUser) {
                createAccount()
            } else {
                updateProfile()
            }
        }
    }

    override fun onStart() {
        view.updateIcon()
        view.updateSaveMenu()
    }

    override fun onStop() {
        view.requestMediaPermission()
    }

    override fun onPause() {
        view.updateSaveMenu()
    }

    override fun onTextChanged(text: String) {
        view.updateSaveMenu()
        view.showBiographyLength(text.length)
    }

    override fun showPlacePicker() {
        // Uses the same layout as the age picker: the not-set label at index 0, then the
        // prefecture names in provider order.
        val prefectures = listOf(view.getString(R.string.notSet)).plus(prefectureSource.getPrefectureNames())
        val prefsItems = prefectures.toTypedArray()
        AlertDialog.Builder(view.requireContext())
                .setItems(prefsItems) { _, which ->
                    view.setPlace(prefectures[which])
                }.show()
    }

    private fun validateInputs(): Boolean {
        var areValid = true
        // The nickname is checked first; when it fails, the biography is not checked, so at most
        // one error message shows.
        if (banWordChecker.containsBanWord(view.nickname)) {
            view.dialogs.showErrorMessage(R.string.nicknameContainsBanWord)
            areValid = false
        } else if (banWordChecker.containsBanWord(view.biography)) {
            view.dialogs.showErrorMessage(R.string.biographyContainsBanWord)
            areValid = false
        }
        return areValid
    }

    fun createAccount() {
        view.showProgress(view.getString(R.string.loading))
        view.addDisposable(userInteractor.createUser(
                view.nickname,
                view.gender.code,
                view.age,
                view.place,
                view.biography,
                view.pendingImageUri)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess {
                    // This runs on the main thread before the success handler below, so the first
                    // post is sent before the screen closes, and only when the feature is on.
                    if(featureConfig.isFirstPostEnabled) {
                        postManager.sendPost(Post(text = appConfig.firstPostTextJP))
                    }
                }
                .doFinally {
                    // doFinally hides the progress dialog whether the chain succeeds, fails or is
                    // disposed.
                    view.hideProgressDialog()
                }
                .subscribe({
                    appAnalytics.logEventName("account_create")
                    view.closeScreen()
                },{
                    view.showError(it)
                }))
    }

    fun updateProfile() {
        view.showProgress(view.getString(R.string.loading))
        // The work runs on the io scheduler and results come back on the main thread, so the view
        // calls in the callbacks run on the UI thread.
        view.addDisposable(userInteractor.updateUser(view.nickname,
                view.gender, null, view.age,
                view.place, view.biography,null, view.pendingImageUri)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view.hideProgressDialog() }
                .subscribe({
                    appAnalytics.logEventName("account_update_profile")
                    view.closeScreen()
                },{
                    view.showError(it)
                }))
    }
}
