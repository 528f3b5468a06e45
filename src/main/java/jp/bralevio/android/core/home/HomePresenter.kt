/*
 * Contract for the home screen presenter: lifecycle hooks, refresh control and user actions.
 */
package jp.bralevio.android.core.home

interface HomePresenter {
    fun onStart(isScreenRotated: Boolean)
    fun onStop()
    fun onPause()
    fun onTermsAccepted()
    fun isLoaded(): Boolean
    fun startRefresh()
    fun refineSearch()
    fun onPostClick()
}
