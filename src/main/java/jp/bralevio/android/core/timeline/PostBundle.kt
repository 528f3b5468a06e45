/*
 * Bundles a post with its optional parent post and optional quoted post.
 */
package jp.bralevio.android.core.timeline

import jp.bralevio.android.core.model.Post

class PostBundle(
    val post: Post,
    private val parentPost: Post?,
    private val quotedPost: Post?
)
