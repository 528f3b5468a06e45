package jp.bralevio.common.view

import android.app.Dialog
import android.content.Context
import android.view.View
import androidx.appcompat.app.c_2
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.navigation.ThemeAttrs
import app.navigation.dialog.ActionItem

private fun dialogPadding(context: Context): Int =
    context.resources.getDimensionPixelSize(context.resolveAttrResourceId(ThemeAttrs.dialogPadding))

fun c_2.a.buildAlertDialog(
    cancelable: Boolean,
    title: String,
    message: String,
    positiveActionItem: ActionItem? = null,
    negativeActionItem: ActionItem? = null,
    neutralActionItem: ActionItem? = null,
    view: View? = null
)= this.apply {
    // An empty title or message is skipped rather than passed on.
    if(title.isNotEmpty()) u(title)
    if(message.isNotEmpty()) i(message)
    // A button is added only when its item is given. Its label is resolved against the resources
    // of b().
    positiveActionItem?.let { r(it.resolveText(b().resources)) { _, _ ->  it.onClick()} }
    negativeActionItem?.let { k(it.resolveText(b().resources)) { _, _ ->  it.onClick()} }
    neutralActionItem?.let { m(it.resolveText(b().resources)) { _, _ ->  it.onClick() } }
    view?.let { v(it) }
    d(cancelable)
}

fun c_2.a.buildRecyclerDialog(
    recyclerAdapter: MultiBindingAdapter,
    cancelable: Boolean,
    title: String,
    message: String,
    positiveActionItem: ActionItem?,
    negativeActionItem: ActionItem?,
    neutralActionItem: ActionItem?
): c_2 {

    val padding = dialogPadding(b())
    val recyclerView = RecyclerView(b()).apply {
        // Padding comes from the theme's dialogPadding attribute and is applied horizontally only,
        // so rows reach the top and bottom edges.
        setPadding(padding,0,padding,0)
        layoutManager = LinearLayoutManager(context)
        adapter = recyclerAdapter
    }
    return buildAlertDialog(cancelable, title, message, positiveActionItem, negativeActionItem, neutralActionItem, recyclerView).a()
}

/**
 * Completes on any dismissal. The dialog is shown only when this is subscribed.
 */
fun Dialog.toCompletable(): e.a.b_2 = e.a.b_2.h { sub->
    sub.b { dismiss() }
    // This replaces any dismiss listener already set on the dialog.
    setOnDismissListener {
        sub.onComplete()
    }
    // Shown after the listener is set, so no dismissal goes unseen.
    show()
}
