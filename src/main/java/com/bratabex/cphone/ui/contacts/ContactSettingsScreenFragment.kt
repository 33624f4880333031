/*
 * Shows an editable form for one contact and saves it through PhoneModel. The contact comes from
 * the fragment arguments, either as a serialized CPContact or as an ID looked up in the model;
 * otherwise a blank CPContact is used. onViewCreated fills the fields through loadData and wires
 * the save button. Saving checks the first name, copies the fields back into the contact, stores
 * it, imports its public key if it has one, and clears the back stack. The options menu shares the
 * contact through MainActivity and the share screen.
 */
package com.bratabex.cphone.ui.contacts

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bratabex.cphone.R
import com.bratabex.cphone.entity.CPContact
import com.bratabex.cphone.model.PhoneModel
import com.bratabex.cphone.transport.importPublicKey
import com.bratabex.cphone.ui.MainActivity
import com.bratabex.cphone.ui.Navigator
import com.bratabex.cphone.ui.base.NoBottomBarFragment
import com.bratabex.cphone.utils.ShareContainer
import com.bratabex.cphone.utils.dtoFromContact
import com.bratabex.cphone.utils.getColorRes

import javax.inject.Inject

class ContactSettingsScreenFragment : NoBottomBarFragment() {
    companion object {
        const val CONTACT_ID = "contactId"
        const val CONTACT = "contact"
        @JvmStatic
        fun newInstance(contactId: Long?): ContactSettingsScreenFragment = ContactSettingsScreenFragment().apply {
            // A null ID leaves arguments null, so onCreate keeps the blank CPContact.
            arguments = if (contactId != null) Bundle().apply {
                putLong(CONTACT_ID, contactId)
            } else null
        }

        fun newInstance(cpContact: CPContact) = ContactSettingsScreenFragment().apply {
            arguments = Bundle().apply { putSerializable(CONTACT, cpContact) }
        }
    }

    @Inject
    lateinit var model: PhoneModel

    /**
     * Starts as a blank contact and is replaced in onCreate when the arguments supply one; the
     * save button edits this same object.
     */
    private var contact: CPContact = CPContact();

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.title = getString(R.string.contact_settings_title)
        arguments?.let {
            // If the value under CONTACT is not a CPContact, the code returns from onCreate early,
            // so the ID lookup below is skipped.
            it.getSerializable(CONTACT)?.let { s ->
                contact = s as? CPContact ?: return
            }
        }
        // This also runs after a CONTACT argument was read. getLong gives 0 when CONTACT_ID is
        // absent, and any non-null result from the model replaces the contact set above.
        arguments?.let {
            model.getContact(it.getLong(CONTACT_ID))?.let { c ->
                contact = c
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first removes any items already in the menu, so only the contact menu is shown.
        menu.clear()
        inflater.inflate(R.menu.contact, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.contact_share -> {
                val obj = arrayListOf(ShareContainer(dtoFromContact(contact)))
                (activity as MainActivity).pendingExtFiles = obj
                Navigator.toShareScreen(activity as AppCompatActivity, obj)
                true
            }
            else -> super.onOptionsItemSelected(item)

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_contact_settings_screen, container, false)
    }

    override fun onStart() {
        // The window resizes for the soft keyboard only between onStart and onStop, so the form
        // stays visible above the keyboard.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        super.onStart()
    }

    override fun onStop() {
        // Turns off keyboard resizing again so that it does not carry over to other screens.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadData()

        requireView().findViewById<Button>(R.id.contact_save).apply {
            setOnClickListener {
                val firstName = requireView().findViewById<EditText>(R.id.contact_settings_enter_first_name).text.toString()
                val phone = requireView().findViewById<TextView>(R.id.contact_settings_enter_phone).text.toString()
                val email = requireView().findViewById<EditText>(R.id.contact_settings_enter_email).text.toString()
                // Blank means empty or whitespace only, so a name of "  " is rejected and nothing
                // is saved.
                if (firstName.isBlank()) {
                    mustNotBeEmpty(requireView().findViewById<EditText>(R.id.contact_settings_enter_first_name))
                } else {
                    contact.name = firstName
                    contact.surname = requireView().findViewById<EditText>(R.id.contact_settings_enter_last_name).text.toString()
                    contact.email = email
                    contact.phone = phone
                    // Marks the contact as the user's own, so a later loadData keeps the default
                    // save label instead of showing Add.
                    contact.isUserContact = true
                    model.addContact(contact)
                    // The key is imported only when it is non-null and non-empty, and it is keyed
                    // by contact.number rather than by the edited phone field.
                    if (contact.publicKey != null && contact.publicKey!!.isNotEmpty()) {
                        importPublicKey(contact.number, contact.publicKey!!)
                    }
                    // After saving, the screen is left by clearing the back stack.
                    Navigator.clearBackStuck(fragmentManager)
                }
            }
        }
    }

    /**
     * Marks the field as invalid with an error message, a red tint and focus, so the user is taken
     * to it.
     */
    fun mustNotBeEmpty(editText: EditText) {
        editText.error = getString(R.string.field_must_not_be_empty)
        editText.backgroundTintList = ColorStateList.valueOf(getColorRes(editText.context, R.color.control_red));
        editText.requestFocus()
    }

    private fun loadData() {
        requireView().findViewById<EditText>(R.id.contact_settings_enter_first_name).setText(contact.name)
        requireView().findViewById<EditText>(R.id.contact_settings_enter_last_name).setText(contact.surname)
        requireView().findViewById<TextView>(R.id.contact_settings_enter_phone).setText(contact.phone)
        requireView().findViewById<EditText>(R.id.contact_settings_enter_email).setText(contact.email)
        // Contacts that are not yet the user's own get an Add label on the save button instead of
        // the layout default.
        if (!contact.isUserContact)
            requireView().findViewById<Button>(R.id.contact_save).setText(R.string.add)
    }

}
