/*
 * Lists the model's invitations newest first and rebuilds the adapter on every refresh: at start,
 * after a delete and whenever onInviteRegistred fires. The invitations field and the adapter are
 * always replaced together, so click positions index the list the rows show. share builds the
 * registration link from the invitation's fields and the active login, then hands it to the system
 * chooser.
 */
package com.bratabex.cphone.ui.registration

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.bratabex.cphone.BuildConfig
import com.bratabex.cphone.R
import com.bratabex.cphone.entity.CPInvitation
import com.bratabex.cphone.model.IChatModel
import com.bratabex.cphone.model.PhoneModel
import com.bratabex.cphone.ui.Navigator
import com.bratabex.cphone.ui.base.NoBottomBarFragment
import javax.inject.Inject

/**
 * The invitations sent, with their state (sent, registered, expired). A tap sends the
 * invitation's registration link again, a long tap deletes it; the argument "send_now" names an
 * invitation whose link is sent as the screen opens.
 */
class InviteJournalFragment : NoBottomBarFragment() {

    @Inject
    lateinit var model: PhoneModel

    @Inject
    lateinit var chatModel: IChatModel

    private var invitations: List<CPInvitation> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_invite_journal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<ListView>(R.id.invite_journal_list)
        list.setOnItemClickListener { _, _, position, _ -> share(invitations[position]) }
        list.setOnItemLongClickListener { _, _, position, _ ->
            val invitation = invitations[position]
            // The dialog captures the invitation at the moment of the tap. The delete is followed
            // by refresh because the adapter still holds the old list.
            AlertDialog.Builder(activity)
                .setMessage(R.string.invite_delete)
                .setPositiveButton(R.string.delete) { dialog, _ ->
                    model.deleteInvitation(invitation)
                    refresh()
                    dialog.dismiss()
                }
                .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                .show()
            // Returning true consumes the long tap, so no ordinary click follows it.
            true
        }
        view.findViewById<Button>(R.id.invite_new).setOnClickListener {
            Navigator.toInviteSend(activity as AppCompatActivity, false)
        }
        // Tied to the view's lifecycle, so each new view adds its own observer and the old one
        // goes with the old view.
        chatModel.onInviteRegistred.observe(viewLifecycleOwner, Observer { refresh() })
        refresh()
        (arguments?.getSerializable("send_now") as? CPInvitation)?.let {
            // Removed before sharing. Because the arguments survive recreation, this keeps a
            // recreated view from sharing the link again.
            arguments?.remove("send_now")
            share(it)
        }
    }

    override fun onResume() {
        super.onResume()
        activity?.setTitle(R.string.invite_journal_title)
    }

    private fun refresh() {
        // The list is replaced even when there is no view, but an adapter is built only when a
        // view exists.
        invitations = model.getInvitations().sortedByDescending { it.created }
        val now = System.currentTimeMillis()
        val list = view?.findViewById<ListView>(R.id.invite_journal_list) ?: return
        list.adapter = object : ArrayAdapter<CPInvitation>(requireContext(), android.R.layout.simple_list_item_2, android.R.id.text1, invitations) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
                super.getView(position, convertView, parent).also { row ->
                    val invitation = invitations[position]
                    // Blank parts are skipped and phone wins over number. For first name Ann, a
                    // blank last name and phone 123, the row reads "Ann 123".
                    row.findViewById<TextView>(android.R.id.text1).text =
                        listOfNotNull(invitation.firstName, invitation.lastName, invitation.phone ?: invitation.number)
                            .filter { it.isNotBlank() }.joinToString(" ")
                    // Status 3 wins over expiry. A null expireDate becomes Long.MAX_VALUE and so
                    // never counts as expired.
                    row.findViewById<TextView>(android.R.id.text2).setText(when {
                        invitation.status == 3 -> R.string.invite_status_registered
                        (invitation.expireDate ?: Long.MAX_VALUE) < now -> R.string.invite_status_expired
                        else -> R.string.invite_status_sent
                    })
                }
        }
    }

    /** Sends the registration link of the invitation, with the query RegistrationFragment reads. */
    private fun share(invitation: CPInvitation) {
        val link = Uri.parse(BuildConfig.REG_SERVER + "/registration").buildUpon()
        // Null or empty values are left out of the query, so the link carries only the fields
        // present. appendQueryParameter URL-encodes each key and value.
        listOf(
            RegistrationFragment.REGISTRATION_CODE to invitation.code,
            RegistrationFragment.FIRST_NAME to invitation.firstName,
            RegistrationFragment.LAST_NAME to invitation.lastName,
            RegistrationFragment.EXPIRE_DATE to invitation.expireDate?.toString(),
            RegistrationFragment.PASSWORD_KEY to invitation.passwordKey,
            RegistrationFragment.PHONE to invitation.phone,
            RegistrationFragment.EMAIL to invitation.email,
            RegistrationFragment.INVITER_LOGIN to model.activeAccount?.login
        ).forEach { (key, value) -> if (!value.isNullOrEmpty()) link.appendQueryParameter(key, value) }
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link.build().toString())
        // The chooser lets the user pick the app that sends the text. The fragment gets no result
        // back.
        startActivity(Intent.createChooser(send, getString(R.string.share_invite_choose)))
    }
}
