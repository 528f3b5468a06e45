/*
 * Turns a follow state into the look of a framed text button: a label and its color, a tinted
 * leading icon and a bordered background. Each FollowState singleton holds six resource ids, and
 * fromUser picks one from the user's flags. Padding, text size and click handling are set once at
 * construction, and applyState can then be called any number of times to restyle the same views.
 * Built icons and backgrounds are kept in two per-binder maps keyed by state, so each state's
 * drawables are built at most once per binder.
 */
package jp.bralevio.android.core.common.follow

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.TypedValue
import app.ui.drawable.ButtonStateDrawable
import app.ui.drawable.scaled
import app.ui.drawable.tinted
import app.text.stripSuruSuffix
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.DrawableRes
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.binding.FrameTextBinding
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.common.view.getViewColor
import jp.bralevio.common.view.getViewDrawable
import jp.bralevio.common.view.resourcesDpToPx
import jp.bralevio.common.view.setClickAction

/**
 * Binds a follow-state label, icon and background to [binding]; icons and backgrounds are cached per state.
 */
class FollowStatusBinder(
    private val binding: FrameTextBinding,
    compact: Boolean = false,
    onClick: () -> Unit
) {

    /**
     * Each state holds only resource ids; nothing is resolved until applyState reads them against
     * the bound view.
     */
    sealed class FollowState(
        val textId: Int,
        val textColorRes: Int,
        val iconRes: Int,
        val iconTintRes: Int,
        val backgroundRes: Int,
        val borderRes: Int
    ) {

        companion object {

            /**
             * Flags are checked in priority order, so a user who is both following and pending
             * maps to FollowingState, and a followed private user is also FollowingState.
             * BlockedState and RestrictedState are never chosen here; callers must pass them to
             * applyState directly.
             */
            fun fromUser(user: User): FollowState = when {
                user.following -> FollowingState
                user.followPending -> PendingState
                user.isPrivate -> PrivateState
                else -> PublicState
            }
        }

        object PublicState : FollowState(
            StringRes.follow,
            ColorRes.accent,
            DrawableRes.icFollow,
            ColorRes.accent,
            ColorRes.surface,
            ColorRes.accent
        )

        object PrivateState : FollowState(
            StringRes.follow,
            ColorRes.accent,
            DrawableRes.icFollowPrivate,
            ColorRes.accent,
            ColorRes.surface,
            ColorRes.accent
        )

        object FollowingState : FollowState(
            StringRes.following,
            ColorRes.onAccent,
            DrawableRes.icFollowing,
            ColorRes.onAccentIcon,
            ColorRes.accent,
            ColorRes.accent
        )

        object PendingState : FollowState(
            StringRes.followPending,
            ColorRes.onAccent,
            DrawableRes.icFollowPending,
            ColorRes.onAccentIcon,
            ColorRes.accent,
            ColorRes.accent
        )

        object BlockedState : FollowState(
            StringRes.blocked,
            ColorRes.onAccent,
            DrawableRes.icFollowing,
            ColorRes.blockedIcon,
            ColorRes.blocked,
            ColorRes.blocked
        )

        object RestrictedState : FollowState(
            StringRes.restricted,
            ColorRes.accent,
            DrawableRes.icFollowRestricted,
            ColorRes.accent,
            ColorRes.surface,
            ColorRes.accent
        )
    }

    private val resources: Resources = binding.root.resources
    /**
     * Keyed by the state singletons, so each map holds at most six entries. A state's icon is
     * tinted with the colors resolved on its first use, and that drawable is reused afterwards.
     */
    private val iconCache = mutableMapOf<FollowState, Drawable>()
    private val backgroundCache = mutableMapOf<FollowState, Drawable>()

    init {
        // Compact mode gets the larger sizes: 10 dp vertical and 14 dp horizontal padding with 13
        // sp text, against 7 dp, 12 dp and 12 sp otherwise.
        val verticalPadding = resources.resourcesDpToPx(if (compact) 10f else 7f)
        val horizontalPadding = resources.resourcesDpToPx(if (compact) 14f else 12f)
        binding.root.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        binding.root.setClickAction(onClick)
        binding.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (compact) 13f else 12f)
    }

    /**
     * Safe to call repeatedly on the same binding: each call overwrites text, text color, icon and
     * background, so nothing from an earlier state is left behind.
     */
    fun applyState(type: FollowState) {
        val textView = binding.textView
        textView.text = textView.resources.getString(type.textId).stripSuruSuffix()
        textView.setTextColor(textView.getViewColor(type.textColorRes))

        // The tinted icon goes through scaled(0.8f) once, and the result is cached; it is placed
        // before the text at its intrinsic bounds.
        val icon = iconCache.getOrPut(type) {
            textView.getViewDrawable(type.iconRes).tinted(textView.getViewColor(type.iconTintRes)).scaled(0.8f)
        }
        textView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)

        // The background uses the state's fill and border colors with a stroke width of 1f; the
        // same Drawable instance is reassigned whenever that state is applied again.
        binding.root.background = backgroundCache.getOrPut(type) {
            ButtonStateDrawable(
                binding.root.resources,
                color = type.backgroundRes,
                strokeColor = type.borderRes,
                strokeWidth = 1f
            )
        }
    }
}
