/*
 * Runs the contacts page of the main pager. It inflates the list layout, connects it to a
 * ContactsRecyclerViewAdapter, refreshes that adapter whenever the model reports a contact change,
 * and restores the list's saved state from the parent fragment's arguments. enterView and
 * leaveView show and hide the activity's floating add button and attach or detach its handler,
 * which opens contact search. applyBack and clearBack also toggle that button. Deleting asks for
 * confirmation only when contacts are selected.
 */
package com.bratabex.cphone.ui.contacts

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.bratabex.cphone.R
import com.bratabex.cphone.entity.CPContact
import com.bratabex.cphone.model.Phone
import com.bratabex.cphone.model.PhoneModel
import com.bratabex.cphone.ui.MainActivity
import com.bratabex.cphone.ui.Navigator
import com.bratabex.cphone.ui.main.MainPager
import com.bratabex.cphone.ui.view.AdvancedRecyclerView
import javax.inject.Inject
import org.jetbrains.anko.alert

class ContactsFragment: MainPager<CPContact, ContactsRecyclerViewAdapter.ContactViewHolder>() {

    @Inject
    lateinit var model: PhoneModel

    @Inject
    lateinit var phone: Phone

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_contacts, container, false)
    }

    override fun enterView() {
        // The floating button belongs to the activity and other pages share it, so this page sets
        // its own visibility and click handler each time it is entered.
        activity?.findViewById<ImageButton>(R.id.floating_add)?.apply {
            visibility = View.VISIBLE
            setOnClickListener {
                activity?.let { a ->
                    Navigator.toSearchContactsScreen(a as AppCompatActivity)
                }
            }
        }
        super.enterView()
    }

    override fun onDestroyView() {
        parentFragment?.arguments?.apply {
            // Saves the list state into the parent's arguments before super.onDestroyView(), while
            // requireView() still returns the view; onViewCreated reads it back under the same
            // key.
            putParcelable(INSTANCE_STATE, requireView().findViewById<AdvancedRecyclerView>(R.id.contacts_list).onSaveInstanceState())
        }
        super.onDestroyView()
    }

    fun notifyChange() {
        adapter?.refresh()
    }

    override fun leaveView() {
        super.leaveView()
        activity?.findViewById<ImageButton>(R.id.floating_add)?.apply {
            visibility = View.GONE
            // Clears the listener so a hidden button cannot still open this page's search screen.
            setOnClickListener(null)
        }
    }

    override fun applyBack() {
        super.applyBack()
        // While the back state is applied, the add button stays hidden; clearBack shows it again.
        activity?.findViewById<ImageButton>(R.id.floating_add)?.visibility = View.GONE
    }

    override fun clearBack() {
        super.clearBack()
        activity?.findViewById<ImageButton>(R.id.floating_add)?.visibility = View.VISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // The adapter is built only on the first view creation; when the view is recreated, the
        // existing adapter is just attached to the new list.
        if (adapter == null) {

            val recyclerView = view.findViewById<AdvancedRecyclerView>(R.id.contacts_list)
            adapter = ContactsRecyclerViewAdapter(activity as AppCompatActivity, this)
            recyclerView.apply {
                adapter = this@ContactsFragment.adapter
                addOnScrollListener(object: RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        // Only horizontal scrolling with positive dx hides the keyboard; vertical
                        // scrolling leaves it alone.
                        if (dx > 0) {
                            (activity as MainActivity).hideSoftKeyboard()
                        }
                    }
                })
            }
            adapter?.refresh()
            // The observer is registered once, together with the adapter, and is tied to the
            // fragment's lifecycle; any emitted contact triggers a full refresh.
            model.onContactObserver.observe(this, object : Observer<CPContact> {
                override fun onChanged(contact: CPContact?) {
                    adapter?.refresh()
                }
            })

        } else {
            requireView().findViewById<AdvancedRecyclerView>(R.id.contacts_list).adapter = adapter
        }

        parentFragment?.arguments?.apply {
            if (containsKey(INSTANCE_STATE))
                requireView().findViewById<AdvancedRecyclerView>(R.id.contacts_list).onRestoreInstanceState(parentFragment?.arguments?.getParcelable(
                    INSTANCE_STATE
                ))
        }

        // If entry was requested before the view existed, it runs now; the flag is cleared first
        // so this happens only once.
        if (enterEarly) {
            enterEarly = false
            enterView()
        }

    }

    override fun onClickDelete() {
        showDeleteDialog(adapter as ContactsRecyclerViewAdapter)
    }

    private fun showDeleteDialog(contactsAdapter: ContactsRecyclerViewAdapter) {
        // Shows the toast when the selection is null, because null != false is true, or when it is
        // empty; only a non-empty selection reaches the dialog.
        if (contactsAdapter.selectedForEdit?.isNullOrEmpty() != false) {
            val toast = Toast.makeText(requireActivity(), R.string.need_select_contacts_for_delete, Toast.LENGTH_SHORT)
            toast.show()
        } else {
            requireActivity().alert {
                message = getString(R.string.contacts_delete)
                // Deletion happens only on the positive button; cancel just closes the dialog.
                positiveButton(R.string.delete) {
                    contactsAdapter.deleteSelected()
                    it.dismiss()
                }
                negativeButton(android.R.string.cancel) { it.dismiss() }
                show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // A result for request code 100 with RESULT_OK redraws the whole list.
            100 ->
                if (resultCode == Activity.RESULT_OK) {
                    val recyclerView = requireView().findViewById<AdvancedRecyclerView>(R.id.contacts_list)
                    recyclerView.adapter!!.notifyDataSetChanged()
                }
        }


    }
}
