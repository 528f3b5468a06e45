/*
 * Events the profile editing screen forwards: lifecycle callbacks, picked image paths, text edits,
 * picker requests and saving.
 */
package jp.bralevio.android.core.setting.profile

interface ProfilePresenterContract {
    fun onImagesSelected(imageFilePaths: List<String>)
    fun showAgePicker()
    fun onSaveClicked()
    fun onStart()
    fun onStop()
    fun onPause()
    fun onTextChanged(text: String)
    fun showPlacePicker()
}
