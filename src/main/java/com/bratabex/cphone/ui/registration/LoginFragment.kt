/*
 * Lets a user sign in to an account held by the injected PhoneModel, or sends them to registration
 * when no accounts exist. The enter button is enabled only while both the login and password
 * fields are non-blank, and this is rechecked after every edit. On click, an account with a
 * matching login gets the new password; otherwise a new account is built, with the login also used
 * as its name. Either way the account goes through addAccount and is then made active by its id.
 * The action bar stays hidden from onStart until onStop.
 */
package com.bratabex.cphone.ui.registration

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.bratabex.cphone.R
import com.bratabex.cphone.entity.CPAccount
import com.bratabex.cphone.model.PhoneModel
import com.bratabex.cphone.ui.MainActivity
import com.bratabex.cphone.ui.Navigator
import com.bratabex.cphone.ui.base.NoBottomBarFragment
import com.bratabex.cphone.utils.getClipQuery
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_login.*
import org.jetbrains.anko.sdk23.coroutines.textChangedListener

class LoginFragment : NoBottomBarFragment() {

    @Inject
    lateinit var model: PhoneModel

    /**
     * Set in onCreateView; it stays null when there is no activity or the safe cast fails.
     */
    var clipboardManager: ClipboardManager? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        clipboardManager = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        return inflater.inflate(R.layout.fragment_login, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Stays disabled until checkCanEnter sees both fields filled.
        login_enter.isEnabled = false

        login_enter_login.textChangedListener {
            afterTextChanged {
                checkCanEnter()
            }
        }
        login_enter_password.textChangedListener {
            afterTextChanged {
                checkCanEnter()
            }
        }
        login_enter.setOnClickListener {
            val login = login_enter_login.text.toString()
            val password = login_enter_password.text.toString()
            // Logins must match exactly, and the first match wins.
            val existingAccount = model.accounts.find { it.login == login }
            with(existingAccount ?: CPAccount()) {
                // A null id is treated as a new account, so login, password and name are all
                // filled in.
                if (id == null) {
                    this.login = login
                    this.password = password
                    this.name = login
                    model.addAccount(this)
                }
                else {
                    this.password = password
                    model.addAccount(this)
                }
                // The id is read after addAccount; if it is still null, no account becomes active.
                id?.let { it1 -> model.setActiveAccountById(it1) }
            }
        }
    }

    override fun onResume() {
        // With no account and no login typed to try, registration is next, passing the clipboard
        // query; getClipQuery is called on a nullable manager, so it must cope with null.
        if (model.accounts.isEmpty() && login_enter_login.text.isNullOrBlank())
            Navigator.toRegistration(activity as AppCompatActivity, clipboardManager.getClipQuery())
        super.onResume()
    }

    /**
     * Blank counts as empty, so login "a" with password " " leaves the button disabled.
     */
    fun checkCanEnter() {
        login_enter.isEnabled = !login_enter_login.text.isNullOrBlank() && !login_enter_password.text.isNullOrBlank()
    }

    /**
     * Shows the action bar again after onStart hid it.
     */
    override fun onStop() {
        (activity as? MainActivity)?.supportActionBar?.show()
        super.onStop()
    }

    override fun onStart() {
        (activity as? MainActivity)?.supportActionBar?.hide()
        super.onStart()
    }


}
