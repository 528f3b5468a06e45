/*
 * Shows a debug menu over an activity: a small red DEV popup docked at a screen edge opens a
 * full-screen translucent popup that lists items in a four-column grid. Callers build items with
 * addAction, addProperty, addChoice and addTextInput, which return opaque values, and pass those
 * items to showItems. Each showItems call pushes a screen onto history, and BACK pops it, or
 * dismisses the menu when only the root screen is left. initView styles the views of both item
 * holders and records the newest EditText in inputField, which editProperty reads when OK is
 * tapped.
 */
package jp.bralevio.common.view

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import kotlin.reflect.KMutableProperty0

class DebugMenu(activity: Activity) {

    private val parentView = activity.findViewById<View>(android.R.id.content)
    /**
     * Each factory creates a holder for one item kind, and both holders are styled by initView.
     */
    private val adapter = MultiBindingAdapter({ ActionItemAdapter(::initView) }, { InputItemAdapter(::initView) })
    /**
     * A stack of screens whose last entry is the list on display. The first entry comes from the
     * first showItems call.
     */
    private val history = mutableListOf<List<Any>>()
    private var inputField: EditText? = null
    /**
     * Holds a Gravity constant, not a position in a list. The start value 0 is not in
     * cycleGravity's list, so the first dock is TOP.
     */
    private var gravityIndex = 0
    /**
     * Set by close() so that a layout callback still pending does not show the DEV button again.
     */
    private var closed = false

    private val matchParent = ViewGroup.LayoutParams.MATCH_PARENT
    private val wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT

    /**
     * A focusable popup that fills the window. The BACK bar sits on top, and the grid takes the
     * remaining height through a weight of 1 with a height of 0.
     */
    private val menuPopup = PopupWindow(
        LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.argb(200, 0, 0, 0))
            addView(
                TextView(context).apply {
                    text = "BACK"
                    gravity = Gravity.CENTER
                    typeface = Typeface.DEFAULT_BOLD
                    setTextColor(Color.WHITE)
                    val padding = viewDpToPx(16f).toInt()
                    setPadding(padding, padding, padding, padding)
                    setClickAction(this@DebugMenu::onBackClick)
                },
                matchParent,
                wrapContent
            )
            addView(
                RecyclerView(context).apply {
                    val padding = viewDpToPx(8f).toInt()
                    setPadding(padding, padding, padding, padding)
                    adapter = this@DebugMenu.adapter
                    layoutManager = GridLayoutManager(context, 4).apply {
                        spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                            override fun getSpanSize(position: Int): Int {
                                val item = this@DebugMenu.adapter.items.getOrNull(position)
                                // A non-cancelable ActionItem takes one of the four columns, so
                                // four buttons fit in a row. Input fields, addTextInput displays
                                // and other items fill the whole row.
                                return if (item is ActionItem && !item.isCancelable) 1 else 4
                            }
                        }
                    }
                },
                LinearLayout.LayoutParams(matchParent, 0, 1f)
            )
        },
        matchParent,
        matchParent,
        true
    )

    /**
     * A 40dp square at half opacity. A tap opens the menu centred, and a long press moves the
     * button to the next edge.
     */
    private val devButtonPopup = PopupWindow(
        TextView(activity).apply {
            text = "DEV"
            gravity = Gravity.CENTER
            typeface = Typeface.DEFAULT_BOLD
            alpha = 0.5f
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.RED)
            setClickAction { menuPopup.showAtLocation(parentView, Gravity.CENTER, 0, 0) }
            setOnLongClickListener { cycleGravity(); true }
        },
        activity.dpToPx(40f),
        activity.dpToPx(40f)
    )

    /**
     * text is a function, so the label is worked out again on each bind, which lets it show a
     * property's current value.
     */
    private class ActionItem(
        val text: () -> String,
        val action: () -> Unit,
        val isCancelable: Boolean = false
    )

    private class ActionItemAdapter(private val initView: (TextView) -> Unit) : BindingHolder<ActionItem>() {
        override val binding = ViewBinding { textView }
        private val textView by lazyNone { TextView(context).also(initView) }
        override fun isForItem(item: Any): Boolean = item is ActionItem
        override fun bindItem(item: ActionItem) {
            textView.text = item.text()
        }
        override fun onAttached() {
            // After the action runs, the same item is bound again, so a label that shows a changed
            // property, such as a toggled Boolean, is refreshed.
            textView.setItemClickListener {
                it.action()
                bindItem(it)
            }
        }
    }

    private class ValueHolder(val value: Any)

    private class InputItemAdapter(private val initView: (TextView) -> Unit) : BindingHolder<ValueHolder>() {
        override val binding = ViewBinding { editText }
        private val editText by lazyNone { EditText(context).also(initView) }
        override fun isForItem(item: Any): Boolean = item is ValueHolder
        override fun bindItem(item: ValueHolder) {
            // Numbers get a signed numeric keyboard, and anything else gets plain text.
            editText.inputType = when (item.value) { is Number -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED; else -> InputType.TYPE_CLASS_TEXT }
            // The field is cleared before the value is appended, so a recycled field does not keep
            // its old text.
            editText.setText("")
            editText.append(item.value.toString())
        }
    }

    private fun initView(view: TextView) {
        // Only the most recently created EditText is kept, and editProperty and onBackClick read
        // that one.
        if (view is EditText) {
            view.setSingleLine()
            inputField = view
        }
        view.setTextSize(10f)
        view.setTextColor(Color.BLACK)
        // A white rounded card inset by 4dp on each side, with 12dp of padding and at least 48dp
        // of height.
        view.background = GradientDrawable().run {
            cornerRadius = view.viewDpToPx(4f).toFloat()
            setColor(Color.WHITE)
            val inset = view.viewDpToPx(4f).toInt()
            InsetDrawable(this, inset)
        }
        val padding = view.context.dpToPx(12f).toInt()
        view.setPadding(padding, padding, padding, padding)
        view.layoutParams = ViewGroup.LayoutParams(matchParent, wrapContent)
        view.minHeight = view.viewDpToPx(48f).toInt()
    }

    fun showItems(vararg items: Any) {
        val itemList = items.toList()
        history += itemList
        adapter.items = itemList

        // When the DEV button is not showing, it is docked once, on the content view's next
        // layout. The listener removes itself, so it runs only once.
        if (!devButtonPopup.isShowing) {
            parentView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    view.removeOnLayoutChangeListener(this)
                    if (!closed) cycleGravity()
                }
            })
        }
    }

    // Docks the DEV button at the next screen edge in turn.
    private fun cycleGravity() {
        val gravityList = listOf(Gravity.TOP, Gravity.END, Gravity.BOTTOM, Gravity.START)
        // indexOf gives -1 for the start value 0, which leads to index 0, or TOP. From START,
        // index 3 + 1 = 4 is out of range, so the cycle wraps to TOP.
        val index = gravityList.indexOf(gravityIndex) + 1
        gravityIndex = if (index in 0..gravityList.lastIndex) gravityList[index] else gravityList.first()
        // The button is dismissed first so it can be shown again at the new edge.
        devButtonPopup.dismiss()
        devButtonPopup.showAtLocation(parentView, gravityIndex, 0, 0)
    }

    private fun onBackClick() {
        inputField?.hideKeyboard()
        // With history [root, sub], BACK leaves [root]. With only the root left, the menu is
        // dismissed and the root is kept, so the next opening shows it again.
        if (history.size > 1) {
            history.removeAt(history.size - 1)
            adapter.items = history.lastOrNull().orEmpty()
        }
        else menuPopup.dismiss()
    }

    fun close() {
        devButtonPopup.dismiss()
        menuPopup.dismiss()
        closed = true
    }

    /**
     * The return type is Any, so callers can pass the item to showItems without the private
     * ActionItem type.
     */
    fun addAction(title: String, action: () -> Unit): Any =
        ActionItem(text = { title }, action = action)

    /**
     * The label shows the title with the property's current value on a second line, read again on
     * every bind.
     */
    fun <T> addProperty(title: String, property: KMutableProperty0<T>): Any =
        ActionItem(text = { "$title\n${property.get()}" }, action = { editProperty(property) })

    /**
     * Tapping the item pushes the given items as a new screen, which BACK returns from.
     */
    fun addChoice(title: String, vararg items: Any): Any = addAction(title) {
        showItems(*items)
    }

    fun addTextInput(title: String, getText: () -> String): Any = addAction(title) {
        // A single full-width item whose text comes from getText. It does nothing when tapped
        // apart from being bound again, which refreshes the text.
        showItems(ActionItem(getText, {}, true))
    }

    // Booleans are toggled in place; other values open an input screen.
    private fun <T> editProperty(property:KMutableProperty0<T>) {
        val value = property.get()
        if (value is Boolean) property.set(!value as T)
        else {
            // Parses the field by the type of the original value. Empty or unparsable input
            // becomes 0 or 0L, so "12a" for an Int gives 0. Other types keep their current value.
            // onBackClick then pops the input screen.
            val apply: () -> Unit = {
                property.set(
                    when (value) {
                        is String -> inputField?.text?.toString() ?: ""
                        is Long -> inputField?.text?.toString()?.toLongOrNull() ?: 0L
                        is Int -> inputField?.text?.toString()?.toIntOrNull() ?: 0
                        else -> property.get()
                    } as T
                )
                onBackClick()
            }
            // Pushes an input screen made of the field, seeded with the current value, and an OK
            // button.
            showItems(ValueHolder(property.get() as Any), ActionItem({ "OK" }, apply))
        }
    }
}
