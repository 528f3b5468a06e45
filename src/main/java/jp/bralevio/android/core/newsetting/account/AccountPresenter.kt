/*
 * The activity calls onResume on every resume, and loadItems again after account linking.
 */
package jp.bralevio.android.core.newsetting.account

interface AccountPresenter {
    fun onResume()
    fun loadItems()
}
