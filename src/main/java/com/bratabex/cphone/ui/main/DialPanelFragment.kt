/*
 * Wires the dial pad by hand: each child of the key grid appends its own label to the number
 * field, delete removes the last character, and the call key has the model check the number before
 * calling. The call key does nothing unless the host is MainActivity.
 */
package com.bratabex.cphone.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.GridLayout
import androidx.fragment.app.Fragment
import com.bratabex.cphone.R
import com.bratabex.cphone.ui.MainActivity
import com.bratabex.cphone.utils.isNumberValid

/**
 * The dial pad that floating_dial shows and hides (tag DIAL_PANEL_FRAGMENT_TAG): the keys type the
 * number, the call button places an audio call to it.
 */
class DialPanelFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dial_panel, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val number = view.findViewById<EditText>(R.id.dial_number)
        val keys = view.findViewById<GridLayout>(R.id.dial_keys)
        // Every child of dial_keys is cast to Button, so the grid must hold only buttons.
        for (i in 0 until keys.childCount) {
            val key = keys.getChildAt(i) as Button
            key.setOnClickListener { number.append(key.text) }
        }
        view.findViewById<View>(R.id.dial_delete).setOnClickListener {
            // On an empty field nothing happens, since delete(-1, 0) would be out of range.
            number.text.let { if (it.isNotEmpty()) it.delete(it.length - 1, it.length) }
        }
        view.findViewById<View>(R.id.dial_call).setOnClickListener {
            val activity = activity as? MainActivity ?: return@setOnClickListener
            activity.model.isNumberValid(number.text.toString(), activity) {
                activity.phone.call(it, 0)
                activity.closeUpDialKeyboard()
            }
        }
    }
}
