/*
 * Shows a dialog of radio options for the fragment's chat notifications: mute with no limit, for a
 * day, for an hour, or unmute. The stored mute deadline, in epoch milliseconds, preselects an
 * option. Applying writes a new deadline and saves the chat.
 */
package com.bratabex.cphone.ui.chat

import android.content.DialogInterface
import android.view.LayoutInflater
import android.widget.RadioGroup
import androidx.fragment.app.FragmentActivity
import com.bratabex.cphone.R
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.AlertBuilder

class NotificationMuteAlert(
    private val activity: FragmentActivity,
    private val fragment: ChatFragment
) : (AlertBuilder<DialogInterface>) -> Unit {

    override fun invoke(builder: AlertBuilder<DialogInterface>) {
        builder.apply {
            setTitle(fragment.getString(R.string.chat_notification_mute))

            val inflater = LayoutInflater.from(activity)
            val muteDialogView = inflater.inflate(R.layout.dialog_chat_notifiaction, null, false)
            setCustomView(muteDialogView)

            val rgroup: RadioGroup = muteDialogView.findViewById(R.id.notification_radio_options)
            // Milliseconds left until the mute ends. A missing chat counts as 0, giving a negative
            // value and so the unmute option.
            val curTime = (fragment.chat?.disableNotificationsUntil ?: 0) - System.currentTimeMillis()
            // Long.MAX_VALUE marks a chat muted without time limit
            when {
                // Checked first because MAX_VALUE minus now would otherwise fall into the day
                // branch.
                fragment.chat?.disableNotificationsUntil == Long.MAX_VALUE ->
                    rgroup.check(R.id.notification_radio_mute)
                // Any time left above one hour selects the day option. For example, 5 hours left
                // selects day, and 30 minutes left selects hour.
                curTime > TimeUnit.HOURS.toMillis(1) ->
                    rgroup.check(R.id.notification_radio_mute_for_day)
                curTime > 0 ->
                    rgroup.check(R.id.notification_radio_mute_for_hour)
                // Catches -1, as stored by unmute, and any deadline already passed.
                curTime <= 0 ->
                    rgroup.check(R.id.notification_radio_unmute)
            }

            // If no option is checked, no branch matches and the chat is saved unchanged.
            positiveButton(R.string.apply) { actionDialog ->
                when (rgroup.checkedRadioButtonId) {
                    R.id.notification_radio_mute ->
                        fragment.chat?.disableNotificationsUntil = Long.MAX_VALUE
                    // Deadlines are absolute: now plus 24 hours here and now plus one hour below,
                    // matching what the preselection compares.
                    R.id.notification_radio_mute_for_day ->
                        fragment.chat?.disableNotificationsUntil = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1)
                    R.id.notification_radio_mute_for_hour ->
                        fragment.chat?.disableNotificationsUntil = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1)
                    R.id.notification_radio_unmute ->
                        fragment.chat?.disableNotificationsUntil = -1
                }

                // The save runs once, after whichever branch ran. With no chat, the assignment and
                // the save are both skipped.
                fragment.chat?.let { it -> fragment.chatModel.saveChat(it) }

                actionDialog.dismiss()
            }
            negativeButton(android.R.string.cancel) { alert ->
                alert.dismiss()
            }
            show()
        }
    }
}
