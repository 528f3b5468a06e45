/*
 * Start and stop hooks driven by the list fragment's lifecycle.
 */
package jp.bralevio.android.core.additionalsetting.presenter

interface ListPresenter {
    fun onStart()
    fun onStop()
}
