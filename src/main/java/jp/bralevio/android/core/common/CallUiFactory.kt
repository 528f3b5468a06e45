/*
 * Builds list adapters for the timeline and hima screens, wiring item holders to presenter
 * callbacks, and maps call state to icon and color resources.
 */
package jp.bralevio.android.core.common

import android.content.Context
import app.ui.drawable.scaled
import app.ui.drawable.tinted
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.DrawableRes
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.common.items.ClickableHolder
import jp.bralevio.android.core.hima.HimaPresenter
import jp.bralevio.android.core.hima.MoreItemView
import jp.bralevio.android.core.hima.UserItemView
import jp.bralevio.android.core.model.realm.ConferenceCall
import jp.bralevio.android.core.timeline.PostConferenceAdapter
import jp.bralevio.android.core.timeline.TimelineView
import jp.bralevio.common.view.CountdownViewHolder
import jp.bralevio.common.view.MultiBindingAdapter
import jp.bralevio.common.view.getColorFromContext
import jp.bralevio.common.view.getContextDrawable

/**
 * Each lambda builds one of three item holders: conference posts, a more item for the timeline
 * tab, and a clickable quick group call action. Stable IDs are turned on for this adapter but not
 * for the hima adapter.
 */
fun createPostAdapter(imageLoader: ImageLoader, presenter: TimelineView) =
    MultiBindingAdapter(
        { PostConferenceAdapter(imageLoader, presenter::onGroupCallPostClick) },
        { MoreItemView(presenter::onTimelineTabClick) },
        { ClickableHolder(presenter::onQuickGroupCallActionClick) },
    ).apply { setHasStableIds(true) }

fun createHimaAdapter(context: Context, imageLoader: ImageLoader, presenter: HimaPresenter) =
    MultiBindingAdapter(
        {
            // The countdown button's icon is the hima drawable tinted with the primary color and
            // scaled to 1.2 times its size, and its click goes to onHimaNowClicked.
            CountdownViewHolder(
                context.getString(StringRes.core_hima_button),
                context.getContextDrawable(DrawableRes.himaIcon)
                    .tinted(context.getColorFromContext(ColorRes.primary))
                    .scaled(1.2f),
                ColorRes.primary,
                ColorRes.secondary,
                ColorRes.tertiary,
                ColorRes.onPrimary,
                1.0f,
                { presenter.onHimaNowClicked() }
            )
        },
        { UserItemView(imageLoader, presenter::onUserClicked, false) },
        { MoreItemView(presenter::onHelpClicked) }
    )

/**
 * Video calls always get the video icon whether active or not; only voice calls switch between the
 * call icon and the call-ended icon.
 */
fun ConferenceCall.getConferenceIconRes(): Int = if (isVideo) {
    DrawableRes.videoCallIcon
} else {
    if (active) {
        DrawableRes.callIcon
    } else {
        DrawableRes.callEndedIcon
    }
}

/**
 * Active and video are checked together first, so an active video call gets videoActive and an
 * inactive one falls through to videoInactive.
 */
fun ConferenceCall.getConferenceColorRes() = when {
    active && isVideo -> ColorRes.videoActive
    active -> ColorRes.callActive
    isVideo -> ColorRes.videoInactive
    else -> ColorRes.callInactive
}

/**
 * Unlike getConferenceIconRes, this takes a plain flag and has no ended icon.
 */
fun getCallIconRes(isVideo: Boolean) = if (isVideo) {
    DrawableRes.videoCallIcon
} else {
    DrawableRes.callIcon
}

/**
 * The color depends only on online state, with no separate video colors.
 */
fun getCallColorRes(isOnline: Boolean) = if (isOnline) {
    ColorRes.callActive
} else {
    ColorRes.callInactive
}
