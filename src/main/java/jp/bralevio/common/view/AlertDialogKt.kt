/*
 * Fills an AlertDialog.Builder from a title, a message, optional action items and an optional
 * custom view, and builds a dialog whose content is a vertical RecyclerView. buildRecyclerDialog
 * wraps the adapter in a RecyclerView, passes it to buildAlertDialog as the custom view and
 * creates the dialog without showing it. toCompletable is what shows a dialog, and it ties the
 * dialog's lifetime to an RxJava Completable.
 */
package jp.bralevio.common.view

import android.app.Dialog
import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog
import io.reactivex.Completable
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.navigation.dialog.ActionItem

/**
 * Reads the pixel size of the theme's dialogPreferredPadding dimension.
 */
private fun dialogPadding(context: Context): Int =
    context.resources.getDimensionPixelSize(context.resolveAttrResourceId(android.R.attr.dialogPreferredPadding))

fun AlertDialog.Builder.buildAlertDialog(
    cancelable: Boolean,
    title: String,
    message: String,
    positiveActionItem: ActionItem? = null,
    negativeActionItem: ActionItem? = null,
    neutralActionItem: ActionItem? = null,
    view: View? = null
)= this.apply {
    // An empty string leaves the title or message unset, so passing "" omits that part.
    if(title.isNotEmpty()) setTitle(title)
    if(message.isNotEmpty()) setMessage(message)
    // A button is added only when its item is given. Its label is resolved against the resources
    // of the builder's context.
    positiveActionItem?.let { setPositiveButton(it.resolveText(context.resources)) { _, _ ->  it.onClick()} }
    negativeActionItem?.let { setNegativeButton(it.resolveText(context.resources)) { _, _ ->  it.onClick()} }
    neutralActionItem?.let { setNeutralButton(it.resolveText(context.resources)) { _, _ ->  it.onClick() } }
    view?.let { setView(it) }
    setCancelable(cancelable)
}

fun AlertDialog.Builder.buildRecyclerDialog(
    recyclerAdapter: MultiBindingAdapter,
    cancelable: Boolean,
    title: String,
    message: String,
    positiveActionItem: ActionItem?,
    negativeActionItem: ActionItem?,
    neutralActionItem: ActionItem?
): AlertDialog {

    val padding = dialogPadding(context)
    // Only the left and right sides are padded, with the theme's dialog padding, and the top and
    // bottom stay at 0.
    val recyclerView = RecyclerView(context).apply {
        setPadding(padding,0,padding,0)
        layoutManager = LinearLayoutManager(context)
        adapter = recyclerAdapter
    }
    // create() builds the dialog but does not show it.
    return buildAlertDialog(cancelable, title, message, positiveActionItem, negativeActionItem, neutralActionItem, recyclerView).create()
}

/**
 * Shows the dialog and completes when it is dismissed for any reason. Disposing the subscriber
 * dismisses the dialog. This replaces any dismiss listener already set on the dialog.
 */
fun Dialog.toCompletable(): Completable = Completable.create { sub->
    sub.setCancellable { dismiss() }
    setOnDismissListener {
        sub.onComplete()
    }
    show()
}
