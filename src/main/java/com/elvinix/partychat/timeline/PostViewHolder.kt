/*
 * Fills one timeline post row from a PostBundle: author avatar, nickname, status, relative time,
 * an optional reply chip and the post text. It compares the post's author with the presenter's
 * current user to choose which action buttons appear. It also uses the post's isIdFake and
 * isFailToSend flags to show a cover and a failure layout. Listeners are set once in onAttached
 * and read the bound item when they fire, so they keep working after the row is rebound.
 */
package com.elvinix.partychat.timeline

import android.view.View
import app.date.relativeTimeFromSeconds
import app.text.stripSuruSuffix
import com.elvinix.partychat.R
import com.elvinix.partychat.databinding.ItemPostBinding
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.base.ItemListListener
import jp.bralevio.android.core.common.PostActionsPresenter
import jp.bralevio.android.core.model.statusText
import jp.bralevio.android.core.timeline.PostBundle
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.onClickDebounced
import jp.bralevio.common.view.setClickAction

internal class PostViewHolder(
    private val featureConfig: FeatureConfig,
    private val imageLoader: ImageLoader,
    private val presenter: ItemListListener,
    private val postPresenter: PostActionsPresenter,
) : BindingHolder<PostBundle>() {

    /**
     * The binding is inflated lazily against the holder's parent, without attaching it.
     */
    override val binding: ItemPostBinding by lazyNone {
        ItemPostBinding.inflate(inflater, parent, false)
    }

    override fun bindItem(item: PostBundle) {
        val post = item.post
        val user = post.user

        imageLoader.loadProfileImage(user, binding.imageAvatar)

        binding.textNickname.text = user?.nickname
        binding.textStatus.text = user?.statusText(context.resources, featureConfig)
        binding.textTime.text = relativeTimeFromSeconds(post.createdAt)

        // The chip appears only when the post replies to another post.
        binding.buttonReplyInfo.visibility = post.inReplyToPost?.let {
            View.VISIBLE
        } ?: View.GONE

        binding.buttonReplyInfo.text = "to: ${post.inReplyToPost?.user?.nickname}"

        binding.textPostText.text = post.text

        // This is plain equality. If both the author and the current user are null, the post
        // counts as the user's own.
        val isSelf = user == presenter.currentUser

        binding.buttonChat.visibility = if (isSelf) {
            View.GONE
        } else {
            View.VISIBLE
        }
        binding.buttonReport.visibility = if (isSelf) {
            View.GONE
        } else {
            View.VISIBLE
        }
        binding.buttonDelete.visibility = if (isSelf) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // The cover shows for every isIdFake post. The failure layout also needs isFailToSend, so
        // it never shows without the cover.
        val isIdFake = post.isIdFake

        binding.viewPostingCover.visibility = if (isIdFake) {
            View.VISIBLE
        } else {
            View.GONE
        }

        binding.layoutPostingFail.visibility = when {
            isIdFake && post.isFailToSend -> View.VISIBLE
            else -> View.GONE
        }
    }

    override fun isForItem(item: Any): Boolean = item is PostBundle

    override fun onAttached() {
        // currentItem is read at click time, so this single listener follows whatever item is
        // bound. With no reply target the click does nothing.
        binding.buttonReplyInfo.onClickDebounced {
            currentItem.post.inReplyToPost?.let {
                postPresenter.onReplyChipClicked(it, binding.buttonReplyInfo)
            }
        }

        // The label does not depend on the item, so it is set once here instead of on each bind.
        binding.buttonReport.text =
            resources.getString(R.string.common_report).stripSuruSuffix()

        binding.layoutContent.setItemClickListener { presenter.setLiked(it.post, false) }
        binding.imageAvatar.setItemClickListener { presenter.setBookmarked(it.post, false) }
        binding.buttonReply.setItemClickListener { postPresenter.onReplyClicked(it.post) }
        binding.buttonChat.setItemClickListener { postPresenter.onChatClicked(it.post) }
        binding.buttonReport.setItemClickListener { postPresenter.onReportClicked(it.post) }
        binding.buttonDelete.setItemClickListener { postPresenter.onDeleteClicked(it.post) }

        // id fake
        binding.imagePostingResend.setItemClickListener { postPresenter.onShowConversation(it.post) }
        binding.imagePostingRemove.setItemClickListener { postPresenter.onLikeClicked(it.post) }
        // The cover takes clicks without doing anything
        binding.viewPostingCover.setClickAction { }
    }
}
