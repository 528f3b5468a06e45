/*
 * Styles the call screen's views through hooks of the CallButtonStyler base, to which it passes
 * three loader keys. Most icon buttons go through initStateIconButton, which gives them an
 * outlined background and an icon that swaps between two tinted drawables on the view's activated
 * state. The mute hook instead uses the shared initCallButton with the hang icon on a red
 * background. The footer gets an animated pulse, and avatar views a flat background color.
 */
package com.elvinix.partychat.imageconfig

import android.graphics.Color
import android.graphics.drawable.StateListDrawable
import android.util.StateSet
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import app.ui.drawable.ButtonStateDrawable
import app.ui.drawable.PulseDrawable
import app.ui.drawable.tinted
import com.google.android.material.button.MaterialButton
import com.elvinix.partychat.R
import jp.bralevio.android.core.animation.CallButtonStyler
import jp.bralevio.common.view.createColorStateList
import jp.bralevio.common.view.getViewColor
import jp.bralevio.common.view.getViewDrawable
import jp.bralevio.common.view.viewDpToPx
import java.util.concurrent.TimeUnit

class CallImageConfig : CallButtonStyler(
    "image_loader_call",
    "image_loader_match_call",
    "circle_image_loader"
) {
    override fun initMuteButton(button: ImageView) {
        initCallButton(button, R.drawable.core_ic_call_hang, R.color.core_button_bg_red)
    }

    override fun initCallMicOffButton(button: ImageView, isSwitchSupported: Boolean, enabled: Boolean) {
        initStateIconButton(button, R.drawable.my_ic_mic_off_inactive, R.drawable.my_ic_mic_off_active)
    }

    override fun initFaceImage(imageView: ImageView) {
        imageView.setBackgroundColor(imageView.getViewColor(R.color.my_profile_avatar_bg))
    }

    /**
     * Callers switch the icon by setting the button's activated state. Each call builds new
     * background and image drawables, so calling it again on one view replaces both.
     */
    override fun initStateIconButton(button: ImageView, @DrawableRes iconNormal: Int, @DrawableRes iconActive: Int) {
        button.scaleType = ImageView.ScaleType.CENTER_INSIDE
        val res = button.resources
        button.background =
            ButtonStateDrawable(
                res,
                R.color.transparent,  // backgroundNormal
                R.color.core_call_bg_small_button,  // strokeNormal
                pressedColor = R.color.core_call_bg_small_button,
                pressedStrokeColor = R.color.core_call_bg_small_button,
                strokeWidth = 2F
            )
        val normal = button.getViewDrawable(iconNormal).tinted(button.getViewColor(R.color.core_call_bg_small_button))
        val activated = button.getViewDrawable(iconActive).tinted(button.getViewColor(R.color.core_call_ic_small_button))
        // StateListDrawable uses the first entry whose states match, so the activated entry must
        // be added before WILD_CARD; in the reverse order the wildcard would match every state and
        // the active icon would never show.
        val state = StateListDrawable()
        state.addState(intArrayOf(android.R.attr.state_activated), activated)
        state.addState(StateSet.WILD_CARD, normal)
        button.setImageDrawable(state)
    }

    override fun initCallSpeakerButton(button: ImageView) {
        initStateIconButton(button, R.drawable.my_ic_speaker_on_inactive, R.drawable.my_ic_speaker_on_active)
    }

    override fun initFooterView(view: View) {
        val drawable = PulseDrawable()
        drawable.bgColor = view.getViewColor(R.color.core_primary)
        drawable.fgColor = view.getViewColor(R.color.my_call_match_ripple)
        // 3 seconds becomes 3000 ms; the 32dp radius goes through viewDpToPx so it scales with the
        // screen.
        drawable.durationMillis = TimeUnit.SECONDS.toMillis(3)
        drawable.radius = view.viewDpToPx(32F)
        drawable.count = 6
        drawable.scale = 6F
        view.background = drawable
    }

    override fun initMaterialButton(button: MaterialButton) {
        button.setIconResource(R.drawable.my_ic_calling)
        button.iconTint = createColorStateList(Color.WHITE)
        button.setTextColor(Color.WHITE)
    }

    override fun initImageViewExtra(imageView: ImageView) {
        imageView.setBackgroundColor(imageView.getViewColor(R.color.my_profile_avatar_bg))
    }
}
