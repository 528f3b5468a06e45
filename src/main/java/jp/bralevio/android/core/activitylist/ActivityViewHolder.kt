/*
 * Draws one activity row: an icon, a message and a relative timestamp. The activity's type string
 * selects both the message template and the icon style. Follow and like activities with several
 * actors are shown as one line that names the first user and gives the count of the rest. Unknown
 * types produce no text and fall back to the user's profile image. Click handlers are attached
 * once in onAttached instead of on every bind.
 */
package jp.bralevio.android.core.activitylist

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.format.DateUtils
import android.text.style.StyleSpan
import android.widget.ImageView
import android.widget.TextView
import app.ui.drawable.tinted
import app.text.applySpans
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.DrawableRes
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.binding.FrameImageTextBinding
import jp.bralevio.android.core.model.Activity
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.createColorStateList
import jp.bralevio.common.view.getColorFromContext
import jp.bralevio.common.view.getColorFromResources
import jp.bralevio.common.view.getContextDrawable
import jp.bralevio.common.view.getViewColor
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.resourcesDpToPx

class ActivityViewHolder(
    private val imageLoader: ImageLoader,
    private val onItemIconClick: (Activity) -> Unit,
    private val onItemClick: (Activity) -> Unit
) : BindingHolder<Activity>() {

    override val binding by lazyNone {
        FrameImageTextBinding.inflate(inflater, parent, false)
    }

    private fun buildText(context: Context, item: Activity): CharSequence? {
        // A missing user still formats the message, with an empty name.
        val name = item.user?.nickname ?: ""
        // Example: a like with 3 likers gives count 3 and single is false, so the "multiple"
        // string receives 2. A null list falls back to 1, and an empty list gives 0. In both of
        // these cases single stays true.
        val count = when (item.type) {
            "follow" -> item.followers?.size ?: 1
            "like" -> item.toPost?.likers?.size ?: 1
            else -> 1
        }
        val single = count <= 1

        val text = when (item.type) {
            "reply" -> context.getString(StringRes.activityReply, name)
            "follow" -> {
                if (single) context.getString(StringRes.activityFollow, name)
                else context.getString(StringRes.activityFollowMultiple, name, count - 1)
            }
            "follow_request" -> context.getString(StringRes.activityFollowRequest, name)
            "follow_accepted" -> context.getString(StringRes.activityFollowAccepted, name)
            "like" -> {
                if (single) context.getString(StringRes.activityLike, name)
                else context.getString(StringRes.activityLikeMultiple, name, count - 1)
            }
            "conference_call_invite" -> context.getString(StringRes.activityConferenceCallInvite, name)
            "profile_screenshot" -> context.getString(StringRes.activityProfileScreenshot, name)
            "id_check_failed" -> context.getString(StringRes.activityIdCheckFailed)
            "id_check_checking" -> context.getString(StringRes.activityIdCheckChecking)
            "id_check_success" -> {
                // The success label is formatted into the success message as its argument.
                val successText = context.getString(StringRes.activityIdCheckSuccess, context.getString(StringRes.activityIdCheckSuccessLabel))
                successText
            }
            else -> null
        }
        // Only non-null text is styled. Unknown types keep null, which clears the view's text.
        return text?.applySpans(listOf(StyleSpan(Typeface.BOLD)))
    }

    private fun bindIcon(view: ImageView, item: Activity) {
        with(view.resources) {
            // The three id-check states each get a circle tinted with their own colour. Every
            // other type gets an oval with an icon-background fill and a 1dp stroke.
            view.background = when (item.type) {
                "id_check_success" -> {
                    context.getContextDrawable(DrawableRes.iconCircle)
                        .tinted(context.getColorFromContext(ColorRes.idCheckSuccess))
                }
                "id_check_failed" -> {
                    context.getContextDrawable(DrawableRes.iconCircle)
                        .tinted(context.getColorFromContext(ColorRes.idCheckFailed))
                }
                "id_check_checking" -> {
                    context.getContextDrawable(DrawableRes.iconCircle)
                        .tinted(context.getColorFromContext(ColorRes.idCheckChecking))
                }
                else -> {
                    GradientDrawable()
                        .apply {
                            val color = getColorFromResources(ColorRes.iconBackground)
                            val stroke = getColorFromResources(ColorRes.iconStroke)
                            shape = GradientDrawable.OVAL
                            setColor(color)
                            setStroke(resourcesDpToPx(1f), stroke)
                        }
                }
            }
        }

        // Id-check and follow types show a fixed icon with a tint. All other types load the
        // profile picture. The tint is cleared first because holders are reused, and a tint left
        // from an earlier bind would colour the avatar.
        when (item.type) {
            "id_check_success", "id_check_checking", "id_check_failed" -> {
                view.setImageResource(DrawableRes.idCheckIcon)
                val color = view.getViewColor(ColorRes.idCheckIconTint)
                view.imageTintList = createColorStateList(color)
            }
            "follow", "follow_accepted", "follow_request" -> {
                view.setImageResource(DrawableRes.followIcon)
                val color = view.getViewColor(ColorRes.followIconTint)
                view.imageTintList = createColorStateList(color)
            }
            else -> {
                view.imageTintList = null
                imageLoader.loadProfileImage(item.user, view)
            }
        }
    }

    private fun bindText(view: TextView, item: Activity) {
        view.text = buildText(view.context, item)
    }

    private fun bindTime(view: TextView, item: Activity) {
        // createdAt is taken as seconds and multiplied to milliseconds, so 1,700,000,000 becomes
        // 1,700,000,000,000. Passing 0 as the minimum resolution lets spans shorter than a minute
        // be shown.
        view.text = DateUtils.getRelativeTimeSpanString(item.createdAt * 1000, System.currentTimeMillis(), 0, DateUtils.FORMAT_ABBREV_ALL)
    }

    override fun isForItem(item: Any) = item is Activity

    override fun bindItem(item: Activity) {
        with (binding) {
            bindIcon(imageIcon, item)
            bindText(textText, item)
            bindTime(textTime, item)
        }
    }

    /**
     * Listeners are set once, when the holder is attached, so a rebind does not stack extra
     * listeners.
     */
    override fun onAttached() {
        with (binding) {
            root.setItemClickListener(onItemClick)
            imageIcon.setItemClickListener(onItemIconClick)
        }
    }
}
