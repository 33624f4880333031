/*
 * Builds the account management screen: a list of accounts shown through
 * AccountsRecyclerViewAdapter, plus buttons that add an account, merge or reset public keys, sync
 * the account and export account data. The adapter gets this fragment and reads its injected model
 * and settings in its own constructor, so both lateinit fields must be injected before
 * onCreateView runs. A result with request code 100 and RESULT_OK redraws the list.
 */
package com.bratabex.cphone.ui.acount

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bratabex.cphone.R
import com.bratabex.cphone.data.CPhoneSettings
import com.bratabex.cphone.model.PhoneModel
import com.bratabex.cphone.ui.MainActivity
import com.bratabex.cphone.ui.Navigator
import com.bratabex.cphone.ui.base.NoBottomBarFragment
import javax.inject.Inject

class AccountsFragment : NoBottomBarFragment() {

    @Inject
    lateinit var model: PhoneModel

    @Inject
    lateinit var settings: CPhoneSettings

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_accounts_list, container, false)

        activity?.setTitle(getString(R.string.my_accounts))

        // Set the adapter
        with(view.findViewById<RecyclerView>(R.id.contacts_list)) {
            layoutManager = LinearLayoutManager(context)
            // The adapter takes the fragment itself so it can reach model and settings, and the
            // cast assumes the host activity is an AppCompatActivity.
            adapter = AccountsRecyclerViewAdapter(activity as AppCompatActivity, this@AccountsFragment)
        }

        view.findViewById<Button>(R.id.add_account).setOnClickListener { v ->
            Navigator.toAccountSettingsScreen(activity as AppCompatActivity, null)
        }
        view.findViewById<Button>(R.id.add_public_keys).setOnClickListener { v ->
            activity?.let { model.mergeOpenKeysWithDialog(it) }
        }
        view.findViewById<Button>(R.id.drop_public_keys).setOnClickListener { v ->
            activity?.let {
                // Existing open keys are dropped first, so the merge that follows starts from an
                // emptied set instead of adding to the old one.
                model.dropOpenKeys()
                model.mergeOpenKeysWithDialog(it)
            }
        }

        view.findViewById<Button>(R.id.sync_account).setOnClickListener { v ->
            val activity = this.activity as? MainActivity
            activity?.syncAccount(true)
        }
        view.findViewById<Button>(R.id.export_account_data).setOnClickListener { v ->
            model.exportAccountData({ Toast.makeText(context, R.string.accounts_exported, Toast.LENGTH_LONG).show() },
                    { Toast.makeText(context, R.string.accounts_export_error, Toast.LENGTH_LONG).show() })
        }
        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // Only rebinds rows from the adapter's current list; the account list itself is not
            // re-read from the model here.
            this.view?.findViewById<RecyclerView>(com.messenger.strim.R.id.contacts_list)?.adapter?.notifyDataSetChanged()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): AccountsFragment = AccountsFragment()
    }
}
