/*
 * Turns an EditText and a clear icon into a search bar once configure is called. configure sets
 * the hint and the length cap, and registers two listeners. The editor-action listener submits on
 * search, done or Enter. The text watcher reports every change and shows the clear icon only while
 * text is present. The clear icon empties the field and submits the empty query.
 */
package jp.bralevio.common.view

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes

class SearchBar(
    private val editQuery: EditText,
    private val imageClear: ImageView
) {
    companion object {
        /**
         * Returns true to consume the event only for search, done or the Enter key; anything else
         * returns false so default handling continues. event is null for plain IME actions, hence
         * the safe call.
         */
        private fun onEditorAction(
            searchBar: SearchBar,
            onQuerySubmit: (String) -> Unit,
            v: TextView,
            actionId: Int,
            event: KeyEvent?
        ): Boolean {
            if (actionId in listOf(
                    EditorInfo.IME_ACTION_SEARCH,
                    EditorInfo.IME_ACTION_DONE,
                ) || event?.keyCode == KeyEvent.KEYCODE_ENTER
            ) {
                searchBar.editQuery.hideKeyboard()
                // The text is read when the delayed runnable fires, 400 ms later, not when the key
                // was pressed.
                searchBar.editQuery.postDelayed({
                    onQuerySubmit(v.text.toString())
                }, 400L)
                return true
            }
            return false
        }
    }

    private class QueryTextWatcher(
        private val onQueryChange: (String) -> Unit,
        private val searchBar: SearchBar
    ) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        /**
         * This also fires for the setText("") in the clear action, so onQueryChange receives ""
         * there, and the icon is hidden again.
         */
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            onQueryChange(s.toString())
            searchBar.imageClear.visibility = when {
                s.toString().isNotEmpty() -> View.VISIBLE
                else -> View.GONE
            }
        }
    }

    fun configure(
        @StringRes hintResId: Int,
        maxLength: Int,
        onQueryChange: (String) -> Unit = {},
        onQuerySubmit: (String) -> Unit = {}
    ) {
        // The icon starts hidden until the watcher sees non-empty text.
        imageClear.visibility = View.GONE
        imageClear.setClickAction {
            editQuery.setText("")
            // This is read after setText, so the submitted query is always the empty string.
            onQuerySubmit(editQuery.text.toString())
            editQuery.hideKeyboard()
        }
        editQuery.setHint(hintResId)
        editQuery.setOnEditorActionListener { v, actionId, event ->
            onEditorAction(this, onQuerySubmit, v, actionId, event)
        }
        editQuery.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        // Watchers are added, not replaced, so each configure call registers another one.
        editQuery.addTextChangedListener(
            QueryTextWatcher(
                onQueryChange,
                this,
            )
        )
    }
}
