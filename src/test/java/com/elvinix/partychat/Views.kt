/*
 * Shared Robolectric helpers for the UI tests: they walk a view tree, read its shown texts, find
 * the activities the app starts and the dialogs it shows, and tap views. all and texts feed the
 * finders. started, dialogWith and clickText pass a block to idleUntil and keep what it found in a
 * local, so their result is read only after that block has returned true. tap and clickText sleep
 * past the app's tap throttle before clicking, then run the main looper.
 */
package com.elvinix.partychat

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** [v] and every view under it. */
fun all(v: View): List<View> =
    listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()

/** The texts shown under [v]. */
fun texts(v: View): List<String> = all(v).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

/** The next activity of [cls] the app starts (the ones started before it are passed over). */
fun started(cls: Class<*>): Intent {
    var found: Intent? = null
    idleUntil {
        // Takes the application's started-activity queue one intent at a time. An intent of
        // another class becomes null through takeIf, so the loop goes on and that intent is
        // dropped. An empty queue breaks out with found still null, and the block reports false.
        while (found == null) found = (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break).takeIf { it.component?.className == cls.name }
        found != null
    }
    return found!!
}

/** The root view of the shown dialog that shows [text]. */
fun dialogWith(text: String): View {
    var found: View? = null
    idleUntil {
        found = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && texts(it.window!!.decorView).contains(text) }?.window?.decorView
        found != null
    }
    return found!!
}

/** Runs what is due on the main looper. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Taps [view] past the app's one-second tap throttle. */
fun tap(view: View) {
    Thread.sleep(1100)
    view.performClick()
    idle()
}

/** Taps the clickable view that holds the shown text [text] under [root], once it shows. */
fun clickText(root: View, text: String) {
    idleUntil { texts(root).contains(text) }
    // Climbs from the matching TextView through its parents to the first view with a click
    // listener, so a label inside a clickable row taps the row.
    tap(generateSequence(all(root).first { it is TextView && it.text.toString() == text && it.isShown }) { it.parent as? View }.first { it.hasOnClickListeners() })
}

/** The root of the layout [a] set as its content. */
fun content(a: Activity): View = a.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)

/** The activity that [activity] starts on [action] (what it started before is dropped). */
fun startedBy(activity: Activity, action: () -> Unit): Intent {
    // Empties the queue of starts first, so the intent returned is one that action caused.
    while (shadowOf(activity).nextStartedActivity != null) Unit
    action()
    idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
    return shadowOf(activity).nextStartedActivity
}
