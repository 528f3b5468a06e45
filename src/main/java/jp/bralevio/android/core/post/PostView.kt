/*
 * Declares what a post composer screen must do: it streams its text as an Observable, reports its
 * text, range and state, and takes in errors, media lists, hashtag counts, image-pick requests and
 * the visibility of its controls.
 */
package jp.bralevio.android.core.post

import io.reactivex.Observable
import jp.bralevio.android.core.base.BaseView
import jp.bralevio.android.core.hashtag.TagCount

interface PostView : BaseView {
  fun close()
  fun getTextChanges(): Observable<String>
  fun showError(show: Boolean, message: String)
  fun showMedia(media: List<MediaViewModel>)
  fun removeAt(position: Int)
  fun moveItem(from: Int, to: Int)
  fun openImageFile(path: String)
  fun setText(text: String)
  fun showHashtags(hashtags: List<TagCount>)
  fun startMultiImagePick(selectLimit: Int)
  fun getRange(): Pair<Int, Int>
  fun getText(): String
  fun setControlsVisible(mediaChooserButtonVisible: Boolean, callButtonVisible: Boolean, videoCallButtonVisible: Boolean, sendButtonVisible: Boolean)
}
