/*
 * Runs one account sync pass, meant to be posted as a Runnable. It may first show a
 * non-cancellable progress dialog. If sync is needed, it adds an inviter saved in preferences as a
 * contact and then syncs the chat list. On success it records lastSyncTime, dismisses the dialog
 * and checks for updates. With no sync needed, it goes straight to dismissing and checking.
 */
package com.bratabex.cphone.ui

import android.app.ProgressDialog
import android.content.SharedPreferences
import android.util.Log
import android.widget.Toast
import com.bratabex.cphone.R
import com.bratabex.cphone.entity.CPAccount
import com.bratabex.cphone.transport.publicKeys
import com.bratabex.cphone.ui.registration.RegistrationFragment
import com.bratabex.cphone.utils.dismissDialog
import org.jetbrains.anko.indeterminateProgressDialog

internal class SyncAccountRunnable(
    private val account: CPAccount,
    private val notHidden: Boolean,
    private val needSync: Boolean,
    private val preferences: SharedPreferences,
    private val lastSync: Long,
    private val activity: MainActivity,
    private val forced: Boolean,
    private val silent: Boolean
) : Runnable
{
    override fun run()
    {
        // dialog stays null when notHidden is false; every path calls dismissDialog on this
        // nullable value.
        var dialog: ProgressDialog? = null
        if (notHidden)
            dialog = activity.indeterminateProgressDialog(message = activity.getString(R.string.chat_update_sync)) {
                setCancelable(false)
                try
                {
                    // show is skipped for a finishing activity, and any exception from it is
                    // caught, so the sync goes on without the dialog.
                    if (!activity.isFinishing)
                        show()
                } catch (e: Throwable)
                {
                }
            }
        if (needSync)
        {
            val inviter = preferences.getString(RegistrationFragment.INVITER_LOGIN, null)
            if (inviter != null)
            {
                Log.i("UTILS", "Find inviter:$inviter")
                // The inviter is cleared before the search starts, so a later run will not look it
                // up again.
                preferences.edit().putString(RegistrationFragment.INVITER_LOGIN, null).apply()
                activity.chatModel.searchUsers("", 90 * 1000, arrayOf(inviter)) {
                    if (!it.isNullOrEmpty())
                    {
                        activity.model.addContact(it.first(), true)
                        Log.i("UTILS", "Found inviter:$inviter")
                        // Only after the inviter is found is the account's own login searched,
                        // when no public key is held for it.
                        if (publicKeys[account.login] == null)
                        {
                            // A null login is searched as an empty string.
                            activity.chatModel.searchUsers("", 90 * 1000, arrayOf(account.login ?: "")) {
                                if (!it.isNullOrEmpty())
                                {
                                    activity.model.addContact(it.first(), false)
                                }
                            }
                        }
                    }
                }
            }
            activity.chatModel.syncChatList(
                account,
                {
                    // A lastSync of 0 is treated as the first sync and sends the sync broadcast.
                    if (lastSync == 0L)
                    {
                        activity.chatModel.sendSyncBroadcast()
                    }

                    if (!notHidden)
                    {
                        val Text = activity.getString(R.string.sync_sucess)
                        val toast: Toast = Toast.makeText(activity, Text, Toast.LENGTH_LONG)
                        toast.show()
                    }

                    // The timestamp is written only on success; the failure callback just
                    // dismisses the dialog and skips checkUpdate.
                    preferences.edit().putLong("lastSyncTime", System.currentTimeMillis()).apply()
                    dialog.dismissDialog()
                    activity.checkUpdate()
                },
                {
                    dialog.dismissDialog()
                }
            )
        } else
        {
            dialog.dismissDialog()
            activity.checkUpdate()
        }
    }
}
