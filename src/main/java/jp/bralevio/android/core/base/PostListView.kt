/*
 * Adds calls to ListFragmentView for showing loaded items, a post's menu at an anchor view,
 * opening a nullable post, and goIdCardCheck.
 */
package jp.bralevio.android.core.base

import android.view.View
import jp.bralevio.android.core.model.Post

/**
 * 投稿リスト画面
 */
interface PostListView : ListFragmentView {
    /**
     * アイテムの読み込みを完了
     */
    fun showItems(items: List<Any>)
    fun showPostMenu(post: Post, anchor: View)
    fun openPost(post: Post?)
    fun goIdCardCheck()
}
