package jp.bralevio.android.core.animation

import android.graphics.drawable.StateListDrawable
import android.util.StateSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.graphics.ColorUtils
import com.google.android.material.button.MaterialButton
import app.ui.drawable.ButtonStateDrawable
import app.ui.drawable.PulseDrawable
import app.ui.drawable.tinted
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.DrawableRes
import jp.bralevio.common.view.createColorStateList
import jp.bralevio.common.view.getViewColor
import jp.bralevio.common.view.getViewDrawable
import jp.bralevio.common.view.viewDpToPx

/**
 * 通話ボタンスタイル作成クラス
 * ＞＞色々カスタマイズする場合はoverrideして利用
 *
 */
open class CallButtonStyler(
    val imageLoaderComponentName: String,
    val callPlaceholderImageLoaderComponentName: String,
    val groupCallPlaceHolderImageLoaderComponentName: String
) {

    /**
     * 通話ボタンのスタイル設定
     *
     * @param button 画像表示ビュー
     * @param icon アイコン
     * @param backgroundRes 背景色
     */
    fun initCallButton(
        button: ImageView,
        @androidx.annotation.DrawableRes icon: Int,
        @androidx.annotation.ColorRes backgroundRes: Int
    ) {
        // 12dp converted for this view's density, e.g. 36px at 3x. It is applied evenly to all
        // four sides so the icon stays centred.
        val padding = button.viewDpToPx(12f)
        button.setPadding(padding, padding, padding, padding)

        // 背景
        button.background = ButtonStateDrawable(button.resources, backgroundRes)

        // アイコン
        val iconDrawable = button.getViewDrawable(icon)
        // The icon is tinted with ColorRes.y whatever the background, so every call button shares
        // one icon colour.
        button.setImageDrawable(
            iconDrawable.tinted(button.getViewColor(ColorRes.y))
        )
    }

    /**
     * アクティブ状態のアイコンを設定
     *
     * @param button ボタン
     * @param icon アイコン
     * @param iconEnabled アクティブ時のアイコン
     */
    open fun initStateIconButton(
        button: ImageView,
        @androidx.annotation.DrawableRes icon: Int,
        @androidx.annotation.DrawableRes iconEnabled: Int
    ) {
        // CENTER_INSIDE shrinks a larger icon to fit but never scales a smaller one up.
        button.scaleType = ImageView.ScaleType.CENTER_INSIDE
        button.setImageDrawable(
            StateListDrawable().apply {
                // The activated entry must be added before WILD_CARD. StateListDrawable uses the
                // first matching entry, and WILD_CARD matches every state.
                addState(intArrayOf(android.R.attr.state_activated), button.getViewDrawable(iconEnabled))
                addState(StateSet.WILD_CARD, button.getViewDrawable(icon))
            }
        )
    }

    /**
     * 通話受信ボタン
     *
     * @param button 画像表示ビュー
     * @param isVideoCall 映像通話
     */
    open fun initCallAcceptButton(button: ImageView, isVideoCall: Boolean = false) {
        // Only the icon depends on isVideoCall. The background is ColorRes.k for both voice and
        // video.
        initCallButton(
            button,
            if (isVideoCall) DrawableRes.F else DrawableRes.c,
            ColorRes.k
        )
    }

    /**
     * BGMボタン
     *
     * @param button 画像表示ビュー
     * @param isSpeaker スピーカ有効
     */
    open fun initCallBgmButton(button: ImageView, isSpeaker: Boolean = false) {
        // Only the off colour depends on isSpeaker. The active colour is ColorRes.F in both
        // branches.
        val (offColor, activeColor) = if (isSpeaker) {
            ColorRes.p to ColorRes.F
        } else {
            ColorRes.o to ColorRes.F
        }
        // The first colour is the off colour at alpha 128 of 255, about half opacity.
        button.imageTintList = createColorStateList(
            ColorUtils.setAlphaComponent(button.getViewColor(offColor), 128),
            button.getViewColor(offColor),
            button.getViewColor(activeColor),
        )
    }

    /**
     * マイクOFFボタン
     *
     * @param button ボタン
     * @param isVideoCall 映像通話
     * @param isSpeaker スピーカ有効
     */
    open fun initCallMicOffButton(
        button: ImageView,
        isVideoCall: Boolean = false,
        isSpeaker: Boolean = false
    ) {
        // The inactive icon is always DrawableRes.v. Only the activated icon changes with
        // isVideoCall.
        val activeIcon = if (isVideoCall) DrawableRes.u else DrawableRes.t
        initStateIconButton(button, DrawableRes.v, activeIcon)

        val activeColor = if (isSpeaker) ColorRes.p else ColorRes.o
        // The third colour is always ColorRes.n. The first two follow isSpeaker, the first at half
        // alpha.
        button.imageTintList = createColorStateList(
            ColorUtils.setAlphaComponent(button.getViewColor(activeColor), 128),
            button.getViewColor(activeColor),
            button.getViewColor(ColorRes.n),
        )
    }

    /**
     * スピーカーボタン
     *
     * @param button ボタン
     */
    open fun initCallSpeakerButton(button: ImageView) {
        // Only default and activated colours are given here. This method sets no icons; callers
        // set them separately.
        button.imageTintList = createColorStateList(
            default = button.getViewColor(ColorRes.o),
            activated = button.getViewColor(ColorRes.F)
        )
    }

    /**
     * ビデオボタン
     *
     * @param button ボタン
     * @param isVideoCall 映像通話
     */
    open fun initCallVideoButton(button: ImageView, isVideoCall: Boolean = false) {
        val activeIcon = if (isVideoCall) DrawableRes.I else DrawableRes.G
        initStateIconButton(button, DrawableRes.H, activeIcon)
    }

    /**
     * 終了ボタン
     *
     * @param button ボタン
     */
    open fun initCallEndButton(button: ImageView) {
        initStateIconButton(button, DrawableRes.h, DrawableRes.f)
        val defaultColor = ColorRes.o
        // Enabled uses the default colour at alpha 128, so it is half as opaque as the default
        // state.
        button.imageTintList = createColorStateList(
            enabled = ColorUtils.setAlphaComponent(button.getViewColor(defaultColor), 128),
            default = button.getViewColor(defaultColor),
        )
    }

    /**
     * RippleBackgroundのアニメーション
     *
     * @param view 背景ビュー
     * @param active 利用状態
     */
    open fun setRippleActive(view: View, active: Boolean) {
        (view.background as PulseDrawable).isAnimating = active
    }

    /**
     * アバタースタイル設定
     *
     * @param imageView 画像表示ビュー
     */
    open fun initAvatarView(imageView: ImageView)    {}

    /**
     * ミュートボタン
     *
     * @param button ボタン
     */
    open fun initMuteButton(button: ImageView)       {}

    /**
     * 表示コンテナ
     *
     * @param frameLayout 表示ビュー
     */
    open fun initContainer(frameLayout: FrameLayout)   {}

    /**
     * 顔画像ビュー表示
     *
     * @param imageView 画像表示ビュー
     */
    open fun initFaceImage(imageView: ImageView)     {}

    /**
     * ヘッダービュー表示
     *
     * @param view 表示ビュー
     */
    open fun initHeaderView(view: View)              {}

    /**
     * フッタービュー表示
     *
     * @param view 表示ビュー
     */
    open fun initFooterView(view: View)              {}

    /**
     * ボタンスタイル設定
     *
     * @param button ボタン
     */
    open fun initMaterialButton(button: MaterialButton){}

    /**
     * 画像ビュー表示（拡張）
     *
     * @param imageView 画像表示ビュー
     */
    open fun initImageViewExtra(imageView: ImageView) {}



}
