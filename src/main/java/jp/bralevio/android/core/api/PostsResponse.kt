/*
 * Response wrapper holding a list of Post entries, empty by default.
 */
package jp.bralevio.android.core.api

import androidx.annotation.Keep
import jp.bralevio.android.core.model.Post

@Keep
class PostsResponse(val posts: List<Post> = emptyList())
