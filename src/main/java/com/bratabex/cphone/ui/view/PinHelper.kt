/*
 * Treats four one-character EditText fields under one root as a single PIN input. Text watchers
 * mark a field selected when it has content, move focus forward after a character and back when a
 * field is cleared, then report the joined text through textChanged. A key listener makes
 * backspace on an empty field clear the previous field and focus it. While stopWatch is raised by
 * the setters, focus moves and the callback are suppressed.
 */
package com.bratabex.cphone.ui.view

import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.bratabex.cphone.R

class PinHelper(pinRoot: LinearLayout) {
    val pinOne: EditText = pinRoot.findViewById(R.id.pin_one)
    val pinTwo: EditText = pinRoot.findViewById(R.id.pin_two)
    val pinThree: EditText = pinRoot.findViewById(R.id.pin_three)
    val pinFour: EditText = pinRoot.findViewById(R.id.pin_four)

    // Suppresses focus moves and change callbacks while fields are updated programmatically
    var stopWatch = false

    /**
     * Receives the joined text of all four fields after each user edit; it is not called while
     * stopWatch is raised.
     */
    var textChanged: ((String)->Unit)? = null

    /**
     * Joins the fields in order, so fields "1","2","","" give "12"; empty fields are skipped, not
     * padded.
     */
    val text: String
        get() = pinOne.text.toString() + pinTwo.text.toString() + pinThree.text.toString() + pinFour.text.toString()

    init {
        pinOne.addTextChangedListener(TextWatcherInternal(pinOne))
        pinTwo.addTextChangedListener(TextWatcherInternal(pinTwo))
        pinThree.addTextChangedListener(TextWatcherInternal(pinThree))
        pinFour.addTextChangedListener(TextWatcherInternal(pinFour))
        pinOne.setOnKeyListener(KeyListener(pinOne))
        pinTwo.setOnKeyListener(KeyListener(pinTwo))
        pinThree.setOnKeyListener(KeyListener(pinThree))
        pinFour.setOnKeyListener(KeyListener(pinFour))
    }

    /**
     * Puts one character in each field from the start of pin, so "12345" fills 1,2,3,4 and drops
     * the 5, while "12" empties the last two fields, unselects the fourth and returns focus to the
     * first. The flag is lowered only after all four fields are set.
     */
    fun setText(pin: String) {
        stopWatch = true
        if (pin.length >= 1) pinOne.setText(pin[0].toString()) else pinOne.setText("")
        if (pin.length >= 2) pinTwo.setText(pin[1].toString()) else pinTwo.setText("")
        if (pin.length >= 3) pinThree.setText(pin[2].toString()) else pinThree.setText("")
        if (pin.length >= 4)
            pinFour.setText(pin[3].toString())
        else {
            pinFour.setText("")
            pinFour.isSelected = false
            pinOne.requestFocus()
        }
        stopWatch = false
    }

    /**
     * Gives all four fields the same transformation with stopWatch raised, so any text callbacks
     * fired by the change neither move focus nor report text.
     */
    fun setTransformationMethod(transformationMethod: HideReturnsTransformationMethod) {
        stopWatch = true
        pinOne.transformationMethod = transformationMethod
        pinTwo.transformationMethod = transformationMethod
        pinThree.transformationMethod = transformationMethod
        pinFour.transformationMethod = transformationMethod
        stopWatch = false
    }

    /**
     * Sets one input type on all four fields, with stopWatch raised around the change.
     */
    fun setInputType(mask: Int) {
        stopWatch = true
        pinOne.inputType = mask
        pinTwo.inputType = mask
        pinThree.inputType = mask
        pinFour.inputType = mask
        stopWatch = false
    }

    private inner class TextWatcherInternal(private val editText: EditText) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        /**
         * Whitespace-only text counts as empty. Selection follows content even while stopWatch is
         * raised; only focus moves and the callback are suppressed.
         */
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (s.isNullOrBlank()) {
                editText.isSelected = false
                // Clearing any field but the first steps focus back one field.
                if (!stopWatch && editText.id != com.messenger.strim.R.id.pin_one) {
                    when {
                        editText.id == com.messenger.strim.R.id.pin_two -> pinOne.requestFocus()
                        editText.id == com.messenger.strim.R.id.pin_three -> pinTwo.requestFocus()
                        editText.id == com.messenger.strim.R.id.pin_four -> pinThree.requestFocus()
                    }
                }
            } else {
                editText.isSelected = true
                if (!stopWatch) {
                    // A new character steps focus forward; the fourth field is last, so focus
                    // stays there.
                    when {
                        editText.id == com.messenger.strim.R.id.pin_one -> pinTwo.requestFocus()
                        editText.id == com.messenger.strim.R.id.pin_two -> pinThree.requestFocus()
                        editText.id == com.messenger.strim.R.id.pin_three -> pinFour.requestFocus()
                        editText.id == com.messenger.strim.R.id.pin_four -> {
                        }
                    }
                }
            }
            // Runs after the focus move, with the joined text of all fields.
            if (!stopWatch) textChanged?.invoke(text)
        }

        override fun afterTextChanged(s: Editable?) {}
    }

    private inner class KeyListener(private val editText: EditText) : View.OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
            if (keyCode == KeyEvent.KEYCODE_DEL && event?.action == KeyEvent.ACTION_DOWN) {
                // Backspace on an empty field clears the previous field and moves focus back to it
                if (editText.text.isEmpty() && editText.id != com.messenger.strim.R.id.pin_one && !stopWatch) {
                    when {
                        editText.id == com.messenger.strim.R.id.pin_two -> {
                            pinOne.setText("")
                            pinOne.requestFocus()
                        }
                        editText.id == com.messenger.strim.R.id.pin_three -> {
                            // Clearing the previous field fires that field's watcher, which may
                            // step focus one field further back; the requestFocus that follows
                            // decides where focus ends.
                            pinTwo.setText("")
                            pinTwo.requestFocus()
                        }
                        editText.id == com.messenger.strim.R.id.pin_four -> {
                            pinThree.setText("")
                            pinThree.requestFocus()
                        }
                    }
                }
            }
            // Returning false leaves the key to the field's default handling, so backspace still
            // deletes the character in a non-empty field.
            return false
        }
    }
}
