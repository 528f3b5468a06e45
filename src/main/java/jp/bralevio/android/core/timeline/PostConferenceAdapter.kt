/*
 * Binds a post that carries a conference call into a list row with four avatar slots, a call icon
 * tinted by state, a lock marker and a status caption. bindItem skips posts without a call. For
 * other posts it sets which slots are visible right away, then posts a runnable on the avatar
 * container that loads the pictures later. onViewRecycled removes that pending runnable, so a
 * recycled row drops the queued load.
 */
package jp.bralevio.android.core.timeline

import androidx.core.view.isVisible
import jp.bralevio.android.core.ResourceIdBlockU
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.binding.ImageIncludeTextBinding
import jp.bralevio.android.core.common.getConferenceColorRes
import jp.bralevio.android.core.common.getConferenceIconRes
import jp.bralevio.android.core.model.Post
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.getViewColor
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.createColorStateList

class PostConferenceAdapter(
    private val imageLoader: ImageLoader,
    private val onItemClick: (Post) -> Unit
) : BindingHolder<Post>() {

    /**
     * Slot order matches indexes into conferenceCallUsers.
     */
    private val imageViews by lazyNone {
        with(binding.detailInclude) { listOf(imageOne, imageTwo, imageThree, imageFour) }
    }
    override val binding by lazyNone {
        ImageIncludeTextBinding.inflate(inflater, parent, false)
    }
    /**
     * Kept as one instance so that removeCallbacks can match the posted runnable.
     */
    private val updateImagesRunnable = Runnable { updateParticipantImages() }

    private fun updateParticipantImages() {
        // Reads currentItem when the runnable runs, not the item given to bindItem.
        val conferenceCall = currentItem.conferenceCall ?: return

        val user = currentItem.user

        // Slot i shows participant i; getOrNull yields null past the end of the list.
        imageViews.forEachIndexed { index, imageView ->
            var profile = conferenceCall.conferenceCallUsers.getOrNull(index)
            // With no participants yet, the first slot shows the post's author
            if (index == 0 && conferenceCall.participantCount == 0) {
                profile = user
            }
            imageLoader.loadProfileImage(profile, imageView)
        }
    }

    override fun isForItem(item: Any): Boolean {
        return item is Post
    }

    override fun getItemId(item: Any): Long {
        // Non-post items get id 0.
        return (item as? Post)?.id ?: 0L
    }

    override fun bindItem(item: Post) {
        val conferenceCall = item.conferenceCall ?: return

        // The first slot is always visible; with participantCount 2, slots 0 and 1 show and 2 and
        // 3 hide.
        imageViews.forEachIndexed { index, imageView ->
            imageView.isVisible = index == 0 || index < conferenceCall.participantCount
        }
        binding.detailInclude.root.post(updateImagesRunnable)

        val mainImage = binding.leftImage
        mainImage.setImageResource(conferenceCall.getConferenceIconRes())
        mainImage.backgroundTintList = createColorStateList(mainImage.getViewColor(
            conferenceCall.getConferenceColorRes()
        ))

        binding.imageLocked.isVisible = conferenceCall.locked

        val caption = binding.caption
        // Checks in order: ended wins over full, and full wins over the participant count.
        caption.text = when {
            !conferenceCall.active -> caption.context.getString(StringRes.core_call_status_ended)
            conferenceCall.isFull -> caption.context.getString(StringRes.core_call_status_full)
            else -> {
                // The plural form follows participantCount, then goes with the count into the
                // status string.
                val callText = caption.resources.getQuantityString(
                    ResourceIdBlockU.resIdSingle,
                    conferenceCall.participantCount
                )
                caption.context.getString(
                    StringRes.core_call_status_participants,
                    conferenceCall.participantCount,
                    callText
                )
            }
        }
    }

    override fun onAttached() {
        val rootView = binding.root
        rootView.setItemClickListener(onItemClick)
        binding.detailInclude.root.clipToOutline = true
    }

    override fun onViewRecycled() {
        // Cancels an avatar load still waiting from the last bind.
        binding.detailInclude.root.removeCallbacks(updateImagesRunnable)
    }

}
