/*
 * Response wrapper for a single Post, which is null when none is supplied.
 */
package jp.bralevio.android.core.api

import androidx.annotation.Keep
import jp.bralevio.android.core.model.Post

@Keep
class PostResponse(val post: Post? = null)
