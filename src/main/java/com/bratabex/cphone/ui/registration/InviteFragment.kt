/*
 * Reads one text field and, on send, calls reinviteUser or inviteUser on the chat model, disabling
 * the button until the answer comes back. The callback moves to the UI thread, and onInvited
 * re-enables the button and then either opens the journal with the invitation or shows a toast.
 */
package com.bratabex.cphone.ui.registration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.bratabex.cphone.R
import com.bratabex.cphone.entity.CPInvitation
import com.bratabex.cphone.model.IChatModel
import com.bratabex.cphone.model.PhoneModel
import com.bratabex.cphone.ui.Navigator
import com.bratabex.cphone.ui.base.NoBottomBarFragment
import javax.inject.Inject

/**
 * Invites a new user by phone number, or (argument "forExistedUser") invites again a user found
 * by phone or e-mail; the invitation made goes to the journal, which sends its link at once.
 */
class InviteFragment : NoBottomBarFragment() {

    @Inject
    lateinit var model: PhoneModel

    @Inject
    lateinit var chatModel: IChatModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_invite, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without arguments the screen invites a new user.
        val forExisted = arguments?.getBoolean("forExistedUser") ?: false
        val input = view.findViewById<EditText>(R.id.invite_phone)
        input.setHint(if (forExisted) R.string.invite_search_hint else R.string.invite_phone_hint)
        view.findViewById<Button>(R.id.invite_send).setOnClickListener { send ->
            val text = input.text.toString().trim()
            if (text.isEmpty()) {
                input.error = getString(R.string.field_must_not_be_empty)
                return@setOnClickListener
            }
            // Stays disabled until onInvited runs, so each tap sends one request.
            send.isEnabled = false
            // The answer comes from the transport's thread, or null when none came in time
            val result = { invitation: CPInvitation? ->
                activity?.runOnUiThread { onInvited(invitation, if (forExisted) null else text) }
                Unit
            }
            // Both calls share one callback. For a re-invitation it passes a null phone to
            // onInvited, so only a new user's typed phone can be copied into the invitation.
            if (forExisted) chatModel.reinviteUser(text, result) else chatModel.inviteUser(text, result)
        }
    }

    override fun onResume() {
        super.onResume()
        activity?.setTitle(R.string.invite_title)
    }

    private fun onInvited(invitation: CPInvitation?, phone: String?) {
        view?.findViewById<Button>(R.id.invite_send)?.isEnabled = true
        // The button is re-enabled first, even when no AppCompatActivity is attached and the rest
        // is skipped.
        val activity = activity as? AppCompatActivity ?: return
        // A null invitation or one without a code counts as failure. responseCode 1 picks the
        // user-exists message, and anything else picks the generic error.
        if (invitation?.code != null) {
            if (invitation.phone == null && phone != null) {
                invitation.phone = phone
                model.setInvitation(invitation)
            }
            Navigator.toInviteJournal(activity, invitation)
        } else {
            val message = if (invitation?.responseCode == 1) R.string.invite_user_exists else R.string.invite_error
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
        }
    }
}
