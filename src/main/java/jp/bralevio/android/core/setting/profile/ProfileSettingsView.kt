/*
 * Defines the contract between the profile settings presenter and its screen. Properties expose
 * current field values and whether the user is new; methods let the presenter set text, refresh
 * the icon and save item, request media access, show the age dialog and close.
 */
package jp.bralevio.android.core.setting.profile

import jp.bralevio.android.core.base.BaseView
import jp.bralevio.android.core.model.Gender

internal interface ProfileSettingsView : BaseView {
    val nickname: String
    fun updateSaveMenu()
    val isNewUser: Boolean
    val pendingImageUri: String?
    fun updateIcon()
    fun showBiographyLength(count: Int)
    val age: Int
    val gender: Gender
    val place: String
    val biography: String
    fun setPlace(placeString: String)
    fun setAge(ageString: String)
    fun showAgeRestriction()
    fun requestMediaPermission()
    fun onImageSelected(imageUriString: String)
    fun closeScreen()
}
