/*
 * Response wrapper holding a list of TagCount entries, empty by default.
 */
package jp.bralevio.android.core.api

import androidx.annotation.Keep
import jp.bralevio.android.core.hashtag.TagCount

@Keep
class PostTagsResponse(val tags: List<TagCount> = emptyList())
