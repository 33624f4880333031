// Stand-in for Anko's listener helpers (anko-sdk23-coroutines, org.jetbrains.anko.sdk23.coroutines), which
// no registry serves: only the listeners the app sets. Each handler runs on the thread that delivers the
// event (the main thread).
package org.jetbrains.anko.sdk23.coroutines

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

/** A TextWatcher whose parts are set by textChangedListener's init. */
class __TextWatcher : TextWatcher {
    private var onTextChanged: ((CharSequence?, Int, Int, Int) -> Unit)? = null
    private var afterTextChanged: ((Editable?) -> Unit)? = null

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        onTextChanged?.invoke(s, start, before, count)
    }

    fun onTextChanged(listener: (CharSequence?, Int, Int, Int) -> Unit) { onTextChanged = listener }

    override fun afterTextChanged(s: Editable?) {
        afterTextChanged?.invoke(s)
    }

    fun afterTextChanged(listener: (Editable?) -> Unit) { afterTextChanged = listener }
}

/**
 * The handlers here run at once and cannot suspend, whereas Anko's coroutine listeners take
 * suspend handlers and launch them in a coroutine on the UI context.
 */
fun TextView.textChangedListener(init: __TextWatcher.() -> Unit) {
    addTextChangedListener(__TextWatcher().apply(init))
}

fun View.onFocusChange(handler: (v: View, hasFocus: Boolean) -> Unit) {
    setOnFocusChangeListener { v, hasFocus -> handler(v, hasFocus) }
}

/** The key event goes on to the view after the handler. */
fun View.onKey(handler: (v: View, keyCode: Int, event: KeyEvent?) -> Unit) {
    setOnKeyListener { v, keyCode, event -> handler(v, keyCode, event); false }
}
