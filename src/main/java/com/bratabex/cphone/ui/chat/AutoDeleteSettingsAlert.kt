/*
 * Builds a dialog where the user picks an auto-delete delay for the fragment's chat from labelled
 * options. The choice is then stored on the chat and saved through the chat model.
 */
package com.bratabex.cphone.ui.chat

import android.content.DialogInterface
import android.widget.NumberPicker
import com.bratabex.cphone.R
import org.jetbrains.anko.AlertBuilder

class AutoDeleteSettingsAlert(
    private val fragment: ChatFragment,
    private val timeVals: Array<Pair<String, Long>>,
    private val wasTime: Long
) : (AlertBuilder<DialogInterface>) -> Unit {

    override fun invoke(builder: AlertBuilder<DialogInterface>) {
        val view = fragment.layoutInflater.inflate(R.layout.dialog_auto_delete_settings, null)

        val numberPickerView = view.findViewById<NumberPicker>(R.id.auto_delete_messages_timeout)
        numberPickerView.minValue = 0
        // Picker indices run from 0 to size-1 and map one-to-one onto timeVals, so the selected
        // index later picks the delay. For example, three entries give the range 0..2.
        numberPickerView.maxValue = timeVals.size - 1
        numberPickerView.displayedValues = timeVals.map { it.first }.toTypedArray()
        // Preselects the first entry whose delay equals wasTime.
        numberPickerView.value = timeVals.indexOfFirst { it.second == wasTime }

        builder.setCustomView(view)
        builder.positiveButton(R.string.save) {
            // If the fragment has no chat, nothing is saved, but the dialog still closes.
            fragment.chat?.let { chat ->
                chat.autoDeleteMessageDelay = timeVals[view.findViewById<NumberPicker>(R.id.auto_delete_messages_timeout).value].second
                // Runs after the delay is assigned, so the saved chat carries the new value.
                fragment.chatModel.saveChat(chat)
            }

            it.dismiss()
        }
        builder.negativeButton(android.R.string.cancel) {
            it.dismiss()
        }
        builder.show()
    }
}
