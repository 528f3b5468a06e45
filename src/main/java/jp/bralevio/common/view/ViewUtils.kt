/*
 * Extension helpers for views, menu items, resources and context. They cover throttled click
 * handling, scaling, colour and drawable lookup, colour state lists, dp conversion, package info
 * and the keyboard.
 */
package jp.bralevio.common.view

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.util.StateSet
import android.view.MenuItem
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.inputmethod.InputMethodManager

import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.content.getSystemService
import androidx.core.content.res.ResourcesCompat

import app.date.Throttler

import kotlin.math.roundToInt

fun View.onClickDebounced(action: () -> Unit) {
    // Each call makes its own Throttler, so throttling applies only to clicks on this listener.
    val throttler = Throttler()
    setClickAction { throttler.runIfNotThrottled(action) }
}

fun MenuItem.onMenuItemClickDebounced(action: () -> Unit) =
    apply {
        val throttler = Throttler()
        setMenuItemClickAction { throttler.runIfNotThrottled(action) }
    }

inline fun <T : View> T.setScale(scale: Float) =
    apply {
        scaleX = scale
        scaleY = scale
    }

inline fun ViewPropertyAnimator.scaleAnimator(scale: Float) =
    scaleX(scale).scaleY(scale)

fun AppCompatDelegate.applyValueTo(value: NightMode) {
    setLocalNightMode(value.modeValue)
}

fun View.animateDuration(duration: Long) =
    animate().setDuration(duration)

fun Context.getColorFromContext(@ColorRes id: Int) = ContextCompat.getColor(this, id)

fun Resources.getColorFromResources(@ColorRes id: Int) = ResourcesCompat.getColor(this, id, null)

fun View.getViewColor(@ColorRes id: Int) =
    context.getColorFromContext(id)

fun createColorStateList(
    @ColorInt default: Int,
    @ColorInt enabled: Int? = null,
    @ColorInt activated: Int? = null
) =
    if (enabled == null && activated == null)
        /**
         * With no optional states, the result is a single-colour list.
         */
        ColorStateList.valueOf(default)
    else
        listOf<Pair<IntArray, Int?>>(
            intArrayOf(android.R.attr.state_activated) to activated,
            intArrayOf(android.R.attr.state_enabled) to enabled,
            StateSet.WILD_CARD to default
        ).filter { it.second != null }.let {
            ColorStateList(
                it.map { it.first }.toTypedArray(),
                it.map { it.second!! }.toIntArray()
            )
        }

fun Context.dpToPx(dp: Float) =
    resources.resourcesDpToPx(dp)

fun Resources.resourcesDpToPx(dp: Float) =
    (dp * displayMetrics.density).roundToInt()

fun View.viewDpToPx(dp: Float) =
    resources.resourcesDpToPx(dp)

fun Context.getContextDrawable(@DrawableRes id: Int) =
    AppCompatResources.getDrawable(this, id)!!

fun View.getViewDrawable(@DrawableRes id: Int) =
    context.getContextDrawable(id)

fun Context.getContextString(@StringRes id: Int) = resources.getResourceString(id)

fun Resources.getResourceString(@StringRes id: Int) =
    if (id == 0) null else getString(id)

fun Context.resolveAttrResourceId(@AttrRes id: Int) =
    obtainStyledAttributes(intArrayOf(id)).run {
        // The typed array is recycled after it is read. The result is 0 when the attribute is not
        // a resource reference.
        getResourceId(0, 0).apply { recycle() }
    }

fun Context.getVersionCode() =
    runCatching { packageManager.getPackageInfo(packageName, 0).versionCode }.getOrElse { 0 }

fun Context.getVersionName() =
    runCatching { packageManager.getPackageInfo(packageName, 0).versionName }.getOrElse { "Unknown" }

fun View.hideKeyboard() {
    context.getSystemService<InputMethodManager>()?.hideSoftInputFromWindow(windowToken, 0)
}

fun Context.isPackageInstalled(packageName: String) =
    packageManager.getInstalledApplications(0).any { info -> info.packageName == packageName }

fun Resources.isNightMode() =
    configuration?.run { uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES } == true

fun <T> lazyNone(initializer: () -> T) =
    lazy(LazyThreadSafetyMode.NONE, initializer)

fun <T : View> T.setClickAction(action: () -> Unit) =
    setOnClickListener { action() }

fun <T : MenuItem> T.setMenuItemClickAction(action: () -> Unit) =
    apply { setOnMenuItemClickListener { action(); true } }
