/*
 * Edits or creates one CPAccount. onCreate loads a stored account by id from PhoneModel, and
 * onViewCreated copies its fields into the form. On Save the inputs are checked, written back into
 * the same account object and stored through model.addAccount. The default-account switch shows
 * whether settings.activeAccount equals the account id and changes it through
 * model.setActiveAccountById. After a successful Save the screen closes through a back press on
 * MainActivity.
 */
package com.bratabex.cphone.ui.acount

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.annotation.StringRes
import com.bratabex.cphone.R
import com.bratabex.cphone.data.CPhoneSettings
import com.bratabex.cphone.entity.CPAccount
import com.bratabex.cphone.model.PhoneModel
import com.bratabex.cphone.ui.MainActivity
import com.bratabex.cphone.ui.base.NoBottomBarFragment
import com.bratabex.cphone.utils.getColorRes
import com.bratabex.cphone.utils.isPhoneValid
import javax.inject.Inject

class AccountSettingsFragment : NoBottomBarFragment() {

    companion object {
        private const val ACCOUNT_ID = "AccountID"

        /**
         * An id is stored in the arguments under ACCOUNT_ID; null leaves the Bundle without that
         * key.
         */
        @JvmStatic
        fun newInstance(id: Long?) = AccountSettingsFragment().apply {
            arguments = Bundle().apply {
                if (id != null) {
                    putLong(ACCOUNT_ID, id)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_account_settings, container, false)
    }

    @Inject
    lateinit var model: PhoneModel

    @Inject
    lateinit var settings: CPhoneSettings

    /**
     * Starts as a blank CPAccount and is replaced in onCreate when the model returns one;
     * loadData, bindData and both switch paths all read or change this one object, so onCreate
     * must run before the view is filled.
     */
    private var account = CPAccount()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // model is lateinit, so it must already be injected here or the access below throws.
        val accountID = arguments?.getLong(ACCOUNT_ID)
        if (accountID != null) {
            // A null result from getAccount keeps the blank account.
            model.getAccount(accountID)?.let { account = it }
        }
    }

    override fun onResume() {
        super.onResume()
        activity?.title = getString(R.string.account_setting)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Fills the form from the account chosen in onCreate before any listener is set.
        loadData()

        requireView().findViewById<Button>(R.id.edit_account_save)
            .setOnClickListener {
                // Names and phone are trimmed only for the checks; bindData later stores the
                // untrimmed text.
                val firstName = requireView()
                    .findViewById<EditText>(R.id.edit_account_enter_first_name).text.toString()
                    .trim()
                val lastName = requireView()
                    .findViewById<EditText>(R.id.edit_account_enter_last_name).text.toString()
                    .trim()
                val passwordEnter =
                    requireView()
                        .findViewById<EditText>(R.id.edit_account_enter_password).text.toString()

                val phone = requireView()
                    .findViewById<EditText>(R.id.edit_account_enter_phone).text.toString()
                    .trim()




                // Checks run in the order first name, password, phone and stop at the first
                // failure, marking only that field; last name and login are not checked.
                if (firstName.isBlank()) {
                    mustNotBeEmpty(requireView().findViewById(R.id.edit_account_enter_first_name))
                    return@setOnClickListener
                }


                if (passwordEnter.isBlank()) {
                    mustNotBeEmpty(requireView().findViewById(R.id.edit_account_enter_password))
                    return@setOnClickListener
                }

                if (phone.isBlank()) {
                        onError(
                            requireView().findViewById(R.id.edit_account_enter_phone),
                            R.string.registration_need_phone
                        )
                    return@setOnClickListener
                }

                // Reached only with a non-blank phone, so this flags a filled-in phone that
                // isPhoneValid rejects.
                if (!phone.isPhoneValid() && phone.isNotBlank()) {
                    onError(
                        requireView().findViewById(R.id.edit_account_enter_phone),
                        R.string.registration_phone_not_valid
                    )
                    return@setOnClickListener
                }

                bindData()
                // A new account switched on becomes active once it is saved
                val defaultAccount = requireView().findViewById<Switch>(R.id.edit_account_default_account)
                // Runs after bindData, so the account has been stored first; an unchecked switch
                // changes nothing here, and the call is skipped when the account is already
                // active.
                if (defaultAccount.isChecked && settings.activeAccount != account.id) {
                    model.setActiveAccountById(account.id)
                }
                sendResult()
            }

        requireView().findViewById<TextView>(R.id.default_account_label).setOnClickListener {
            // Forwards a tap on the label as a click on the switch, which flips it and runs the
            // switch's listener below.
            requireView().findViewById<Switch>(R.id.edit_account_default_account).performClick()
        }

        requireView().findViewById<Switch>(R.id.edit_account_default_account)
            .setOnClickListener {
                // Toggling the switch saves a stored account at once, before Save is pressed, using
                // the fields account held then; a new account is left to Save and its checks.
                if (account.id == null) return@setOnClickListener
                // addAccount returns the id used for activation; the switch's new state decides
                // between making that id active and passing null to clear the active account.
                val activeAccountID =
                    model.addAccount(account)
                if((it as Switch).isChecked){
                    model.setActiveAccountById(activeAccountID)
                }else{
                    model.setActiveAccountById(null)
                }
            }

    }


    /**
     * onError and mustNotBeEmpty mark a field the same way, with error text, a red background tint
     * and focus, and differ only in the message.
     */
    fun onError(editText: EditText, @StringRes stringResId: Int) {
        editText.error = getString(stringResId)
        editText.backgroundTintList =
            ColorStateList.valueOf(editText.context.getColorRes(R.color.control_red))
        editText.requestFocus()
    }

    fun mustNotBeEmpty(editText: EditText) {
        editText.error = getString(R.string.field_must_not_be_empty)
        editText.backgroundTintList =
            ColorStateList.valueOf(editText.context.getColorRes(R.color.control_red))
        editText.requestFocus()
    }


    /**
     * Closes the screen with a back press; if the activity is not a MainActivity nothing happens
     * and the screen stays open.
     */
    private fun sendResult() {
        (activity as? MainActivity)?.onBackPressed()
    }

    private fun loadData() {
        val accountData = account
        requireView().findViewById<EditText>(R.id.edit_account_enter_first_name)
            .setText(accountData.name)
        requireView().findViewById<EditText>(R.id.edit_account_enter_last_name)
            .setText(accountData.surname)
        requireView().findViewById<EditText>(R.id.edit_account_enter_password)
            .setText(accountData.password)
        requireView().findViewById<EditText>(R.id.edit_account_enter_phone)
            .setText(accountData.phone)
        requireView().findViewById<EditText>(R.id.edit_account_enter_login)
            .setText(accountData.login)

        // The switch starts on only when this account's id equals the stored active account id.
        requireView().findViewById<Switch>(R.id.edit_account_default_account)
            .isChecked = settings.activeAccount == accountData.id

    }


    private fun validatePasswords(): Boolean {
        return !(requireView().findViewById<EditText>(R.id.edit_account_enter_password)
            .text.toString().isEmpty())
    }

    /**
     * Resize mode is set while the screen is started so the keyboard shrinks the layout instead of
     * covering fields; onStop switches to ADJUST_NOTHING when the screen leaves.
     */
    override fun onStart() {
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        super.onStart()
    }

    override fun onStop() {
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        super.onStop()
    }

    /**
     * Copies every form field into account as raw text, without trimming, overwriting its previous
     * values before the account is stored.
     */
    private fun bindData() {
        account.name =
            requireView().findViewById<EditText>(R.id.edit_account_enter_first_name)
                .text.toString()
        account.surname =
            requireView().findViewById<EditText>(R.id.edit_account_enter_last_name)
                .text.toString()
        account.password =
            requireView().findViewById<EditText>(R.id.edit_account_enter_password)
                .text.toString()
        account.phone =
            requireView().findViewById<EditText>(R.id.edit_account_enter_phone)
                .text.toString()
        account.login =
            requireView().findViewById<EditText>(R.id.edit_account_enter_login)
                .text.toString()
        // A new account gets its id here
        model.addAccount(account)
    }
}
