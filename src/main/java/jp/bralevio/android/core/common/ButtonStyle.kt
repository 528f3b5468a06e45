/*
 * Styles a follow button from a user's follow state. fromUser picks one of four resource sets, and
 * apply resolves those resource IDs into colors, icon and text on a MaterialButton and sets its
 * size and shape.
 */
package jp.bralevio.android.core.common

import android.util.TypedValue
import com.google.android.material.button.MaterialButton
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.DrawableRes
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.common.view.createColorStateList
import jp.bralevio.common.view.getViewColor
import jp.bralevio.common.view.resourcesDpToPx
import jp.bralevio.common.view.viewDpToPx

/**
 * All six values are resource IDs, resolved against the button's context only inside apply.
 */
class ButtonStyle(
    val textRes: Int,
    val textColor: Int,
    val iconRes: Int,
    val iconTint: Int,
    val backgroundTint: Int,
    val strokeColor: Int,
) {

    fun apply(button: MaterialButton, large: Boolean) {
        val res = button.resources
        // Large buttons get 11dp vertical and 16dp horizontal padding with 14sp text; otherwise
        // they get 7dp, 12dp and 12sp.
        val vPad = res.resourcesDpToPx(if (large) 11f else 7f).toInt()
        val hPad = res.resourcesDpToPx(if (large) 16f else 12f).toInt()
        button.setPadding(hPad, vPad, hPad, vPad)
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (large) 14f else 12f)
        button.setTextColor(button.getViewColor(textColor))
        button.setIconResource(iconRes)
        button.elevation = 0f
        button.isAllCaps = false
        button.text = button.resources.getString(textRes)
        button.iconTint = createColorStateList(button.getViewColor(iconTint))
        // Icon size, stroke width and corner radius do not depend on large.
        button.iconSize = button.viewDpToPx(20f).toInt()
        button.iconGravity = MaterialButton.ICON_GRAVITY_TEXT_START
        button.setStrokeWidth(button.viewDpToPx(1f).toInt())
        button.strokeColor = createColorStateList(button.getViewColor(strokeColor))
        val backgroundColor = button.getViewColor(backgroundTint)
        button.backgroundTintList = createColorStateList(backgroundColor)
        button.cornerRadius = button.viewDpToPx(24f).toInt()
        // Clearing the state list animator, with elevation set to 0, keeps the button from
        // changing elevation when pressed.
        button.stateListAnimator = null
    }

    companion object {
        /**
         * Branch order matters: a user who is both followed and private gets the following style,
         * and pending wins over private.
         */
        fun fromUser(user: User) = when {
            user.following -> ButtonStyle(
                StringRes.followingLabel,
                ColorRes.accent,
                DrawableRes.followIcon,
                ColorRes.accentIcon,
                ColorRes.primary,
                ColorRes.primary
            )
            // Uses the same colors as the following style and differs only in label and icon.
            user.followPending -> ButtonStyle(
                StringRes.followPendingLabel,
                ColorRes.accent,
                DrawableRes.pendingIcon,
                ColorRes.accentIcon,
                ColorRes.primary,
                ColorRes.primary
            )
            // Private and public users share the follow label and colors; only the icon differs,
            // lock versus person.
            user.isPrivate -> ButtonStyle(
                StringRes.followLabel,
                ColorRes.primary,
                DrawableRes.lockIcon,
                ColorRes.primary,
                ColorRes.secondary,
                ColorRes.primary
            )
            else -> ButtonStyle(
                StringRes.followLabel,
                ColorRes.primary,
                DrawableRes.personIcon,
                ColorRes.primary,
                ColorRes.secondary,
                ColorRes.primary
            )
        }
    }
}
