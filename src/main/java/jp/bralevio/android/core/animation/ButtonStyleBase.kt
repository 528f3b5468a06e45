/*
 * Styles views by replacing their backgrounds and tints: subclasses must supply bindIcon and
 * bindLabel, and the open methods give defaults they may override. styleView, styleImageView and
 * styleTextButton each set a TriangleDrawable whose tail sits at the bottom, on the left when
 * forOwn is false. styleImageView and styleTextButton share createBackground, while styleTextView
 * uses a rounded GradientDrawable instead. getCornerSize supplies the tail height for both
 * styleView and createBackground, so overriding it changes all three. Colours are read from the
 * view's context or resources on each call, and every call builds new drawables.
 */
package jp.bralevio.android.core.animation

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DimenRes
import app.ui.drawable.TriangleDrawable
import app.ui.drawable.tinted
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.DrawableRes
import jp.bralevio.common.view.createColorStateList
import jp.bralevio.common.view.dpToPx
import jp.bralevio.common.view.getColorFromContext
import jp.bralevio.common.view.getColorFromResources
import jp.bralevio.common.view.getContextDrawable
import jp.bralevio.common.view.getViewColor
import jp.bralevio.common.view.resourcesDpToPx

abstract class ButtonStyleBase(
    val imageLoaderComponentName: String,
    @androidx.annotation.ColorRes
    val fillColorRes: Int,
    @DimenRes
    val cornerRadius: Int,
    @DimenRes
    val borderWidth: Int,
    @DimenRes
    val notificationReplyIconId: Int
) {

    companion object {}

    abstract fun bindIcon(imageView: ImageView)

    abstract fun bindLabel(imageView: ImageView)

    open fun styleTextView(textView: TextView) {
        val resources = textView.resources
        textView.background = GradientDrawable().apply {
            setColor(resources.getColorFromResources(ColorRes.a))
            // Inside apply, this assignment sets the GradientDrawable's corner radius in pixels
            // (30dp), not the cornerRadius constructor property, which is a dimen resource id.
            cornerRadius = resources.resourcesDpToPx(30f).toFloat()
        }
    }

    open fun styleView(view: View, forOwn: Boolean, showLeftCorner: Boolean) {
        // The fill colour follows showLeftCorner, while the triangle side follows forOwn.
        val fillRes = if (showLeftCorner) ColorRes.r else ColorRes.q
        val fillColor = view.context.getColorFromContext(fillRes)

        val resources = view.resources
        // The tail is a fixed 7dp wide, while its height comes from getCornerSize, which is 10dp
        // by default.
        val triangleWidth = resources.resourcesDpToPx(7f)
        val triangleHeight = getCornerSize(resources)

        // Both paddings are zero here, unlike the 10dp that createBackground uses.
        view.background = TriangleDrawable(
            color = fillColor,
            isLeft = !forOwn,
            isBottom = true,
            triangleWidth = triangleWidth,
            triangleHeight = triangleHeight,
            horizontalPadding = 0,
            verticalPadding = 0
        )
    }

    open fun styleImageView(imageView: ImageView, forOwn: Boolean, showTail: Boolean) {
        imageView.background = createBackground(imageView.context, forOwn, showTail)
        // The tint always uses getTextColorRes(false), whatever forOwn is, applied as a
        // single-colour state list.
        imageView.imageTintList = createColorStateList(imageView.getViewColor(getTextColorRes(false)))
    }

    open fun styleTextButton(textView: TextView, forOwn: Boolean, showTail: Boolean) {
        val context = textView.context

        textView.background = createBackground(context, forOwn, showTail)
        // The text colour follows forOwn, just as the fill colour chosen in createBackground does.
        textView.setTextColor(context.getColorFromContext(getTextColorRes(forOwn)))
    }

    protected fun getTextColorRes(forOwn: Boolean): Int {
        return if (forOwn) ColorRes.e else ColorRes.d
    }

    /**
     * Returns a new drawable on every call, so isTriangleVisible set on one view's background does
     * not affect another; the fill colour depends only on forOwn.
     */
    private fun createBackground(context: Context, forOwn: Boolean, showTail: Boolean): Drawable {
        val fillRes = if (forOwn) ColorRes.F else ColorRes.H
        val fillColor = context.getColorFromContext(fillRes)

        val triangleWidth = context.dpToPx(7f)
        val triangleHeight = getCornerSize(context.resources)
        val horizontalPadding = context.dpToPx(10f)
        val verticalPadding = context.dpToPx(10f)

        return TriangleDrawable(
            color = fillColor,
            isLeft = !forOwn,
            isBottom = true,
            triangleWidth = triangleWidth,
            triangleHeight = triangleHeight,
            horizontalPadding = horizontalPadding,
            verticalPadding = verticalPadding,
            triangleShape = TriangleDrawable.TriangleShape.Smooth,
        ).apply {
            // The drawable is built with isRight true. Whether the triangle actually shows is
            // decided here by showTail.
            isTriangleVisible = showTail
        }
    }

    /**
     * Override this to change the tail height used by styleView and createBackground together.
     */
    open fun getCornerSize(resources: Resources) = resources.resourcesDpToPx(10f)

    /**
     * createDefaultIcon and createPressedIcon differ only in the drawable they load; both are
     * tinted with the same colour resource.
     */
    open fun createDefaultIcon(context: Context): Drawable {
        val iconRes = DrawableRes.c
        return context.getContextDrawable(iconRes).tinted(context.getColorFromContext(ColorRes.y))
    }

    open fun createPressedIcon(context: Context): Drawable {
        val iconRes = DrawableRes.w
        return context.getContextDrawable(iconRes).tinted(context.getColorFromContext(ColorRes.y))
    }

}
