/*
 * Declares the callbacks an item list relies on: paged loading with the page defaulting to 0,
 * refresh, the current user (nullable), an empty state, and like or bookmark changes on a post.
 */
package jp.bralevio.android.core.base

import jp.bralevio.android.core.model.Post
import jp.bralevio.android.core.model.realm.User

/**
 * アイテムリストのイベントを処理
 */
interface ItemListListener {
    /**
     * アイテムを読み込む
     */
    fun loadItems(page: Int = 0)

    /**
     * リフレッシュが要求された場合
     */
    fun onRefresh()

    /**
     * 現在のユーザーを取得
     */
    val currentUser: User?

    /**
     * 画面表示
     */
    fun showEmpty()

    fun setLiked(post: Post, liked: Boolean)

    fun setBookmarked(post: Post, bookmarked: Boolean)
}
