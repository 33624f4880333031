// Stand-in for inputmask's MaskedTextChangedListener (com.redmadrobot.inputmask), which no registry serves:
// only installOn, written from its caller (the registration form's phone field). The mask syntax is the
// one the app's masks use: each character inside [ ] is a digit slot, every character outside is a
// literal that is put in before the next digit, e.g. "[000])[000]-[00]-[00]".
package com.redmadrobot.inputmask

import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.widget.EditText

/** Keeps the field's text formatted to the mask: typed digits fill the slots, anything else is dropped. */
class MaskedTextChangedListener(format: String) : TextWatcher {
    /** The mask, one entry per character: null for a digit slot, else the literal. */
    private val mask = ArrayList<Char?>()
    private var formatting = false

    /**
     * Any character in brackets becomes a required digit slot in this stub, unlike inputmask,
     * where [9] is an optional digit and [A] a letter; braces here are plain literals.
     */
    init {
        var inSlots = false
        for (c in format) when {
            c == '[' -> inSlots = true
            c == ']' -> inSlots = false
            else -> mask.add(if (inSlots) null else c)
        }
    }

    private fun format(text: CharSequence): String {
        val out = StringBuilder()
        var i = 0
        for (slot in mask) {
            if (slot == null) {
                while (i < text.length && !text[i].isDigit()) i++
                if (i == text.length) break
                out.append(text[i++])
            } else if (i < text.length && text[i] == slot) {
                out.append(text[i++])
            } else if ((i until text.length).any { text[it].isDigit() }) {
                out.append(slot)
            } else break
        }
        return out.toString()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(edit: Editable) {
        if (formatting) return
        val formatted = format(edit)
        if (formatted != edit.toString()) {
            formatting = true
            edit.replace(0, edit.length, formatted)
            // The caret always goes to the end here, while inputmask puts it back where the edit
            // was made.
            Selection.setSelection(edit, formatted.length)
            formatting = false
        }
    }

    companion object {
        /** Formats what is typed into editText to format from now on. */
        @JvmStatic
        fun installOn(editText: EditText, format: String): MaskedTextChangedListener =
            MaskedTextChangedListener(format).also { editText.addTextChangedListener(it) }
    }
}
