/*
 * Turns the model's account list into rows, each with an active switch, a settings button and a
 * delete button. The active account id is read from settings on every check. Turning a switch on
 * or off writes through the model and then redraws all rows. The row list is a snapshot taken at
 * construction and is re-read from the model only after a deletion. If no account was active when
 * the adapter was created, activating one navigates to the chat list.
 */
package com.bratabex.cphone.ui.acount

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bratabex.cphone.R
import com.bratabex.cphone.entity.CPAccount
import com.bratabex.cphone.ui.Navigator

class AccountsRecyclerViewAdapter(
    val activity: AppCompatActivity,
    val fragment: AccountsFragment
) : RecyclerView.Adapter<AccountsRecyclerViewAdapter.ViewHolder>() {

    /**
     * Replaced only in deleteAccount; every other refresh rebinds this same list.
     */
    private var accounts: List<CPAccount> = fragment.model.accounts

    /**
     * Evaluated once, so it stays true for the adapter's lifetime, and every later activation also
     * navigates to the chat list.
     */
    val activeAccountEmpty = getActiveAccount() == null  // remember initial state

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_accounts, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val account = accounts[position]
        // A recycled holder still carries the previous row's listener, so it is cleared first to
        // keep the programmatic isChecked below from firing it.
        holder.enabled.setOnCheckedChangeListener(null)
        // The null check stops a row with no id from showing as active when no account is active
        // and both values are null.
        holder.enabled.isChecked = account.id != null && account.id == getActiveAccount()

        holder.enabled.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked && getActiveAccount() != account.id) {
                fragment.model.setActiveAccountById(account.id)
                // remember previous state of active account
                holder.view.post {
                    notifyDataSetChanged()
                    if (activeAccountEmpty) {  // no account was active before: go to chat list
                        Navigator.toChatListScreen(activity)
                    }
                }
            } else if (!isChecked && getActiveAccount() == account.id) {
                fragment.model.setActiveAccountById(null)
                holder.view.post {
                    notifyDataSetChanged()
                }
            }
        }
        holder.name.text = account.name
        holder.settings.setOnClickListener { v ->
            Navigator.toAccountSettingsScreen(activity, account.id)
        }
        holder.delete.setOnClickListener { v ->
            showDeleteDialog(account, holder.adapterPosition)
                .show()
        }
    }

    internal fun showDeleteDialog(account: CPAccount, position: Int): android.app.AlertDialog {
        return AlertDialog.Builder(activity)
            .setMessage("Вы действилельно хотите удалить аккаунт?")
            .setPositiveButton(
                R.string.delete
            ) { dialog, which ->
                deleteAccount(account, position)
                dialog.dismiss()
            }.setNegativeButton(
                android.R.string.cancel
            ) { dialog, which ->
                dialog?.dismiss()
            }.create()
    }

    /**
     * Reads settings on each call instead of caching, unlike activeAccountEmpty.
     */
    internal fun getActiveAccount(): Long? {
        return fragment.settings.getActiveAccount()
    }

    private fun deleteAccount(account: CPAccount, position: Int) {
        fragment.model.deleteAccount(account.id)
        this.accounts = fragment.model.accounts
        // The list is re-read before notifying, so the item count already matches the removal.
        notifyItemRemoved(position)
        // The check runs after deletion against the deleted id, and if that account was active,
        // the active account is cleared through the model.
        if (fragment.settings.getActiveAccount() == account.id)
            fragment.model.setActiveAccountById(null)
    }

    override fun getItemCount(): Int = accounts.size

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val enabled: Switch = view.findViewById(R.id.enabled)
        val name: TextView = view.findViewById(R.id.name)
        val settings: ImageButton = view.findViewById(R.id.settings)
        val delete: ImageButton = view.findViewById(R.id.delete)

        override fun toString(): String {
            return super.toString() + " '" + name.text + "'"
        }
    }
}
