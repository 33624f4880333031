/*
 * Shows the list of last calls as one page of a MainPager and offers a floating button for
 * starting a single call. The adapter is kept on the fragment, so view recreation reattaches it
 * instead of rebuilding it. The list's scroll state is written to the parent fragment's arguments
 * in onDestroyView and read back in onViewCreated. The floating button is shown and wired in
 * enterView, cleared in leaveView, and hidden or shown again by applyBack and clearBack.
 */
package com.bratabex.cphone.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.bratabex.cphone.CPhoneApp
import com.bratabex.cphone.R
import com.bratabex.cphone.entity.CPLastCall
import com.bratabex.cphone.model.Phone
import com.bratabex.cphone.model.PhoneModel
import com.bratabex.cphone.ui.Navigator
import com.bratabex.cphone.ui.NavigatorTarget
import com.bratabex.cphone.ui.view.AdvancedRecyclerView

import javax.inject.Inject

import org.jetbrains.anko.alert

class LastCallsFragment : MainPager<CPLastCall, LastCallsRecyclerViewAdapter.LastCalVH>() {

    @Inject
    lateinit var model: PhoneModel
    @Inject
    lateinit var phone: Phone

    companion object {
        @JvmStatic
        fun newInstance(): LastCallsFragment {
            return LastCallsFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_last_calls, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The adapter outlives the view, so it is built and refreshed only on the first creation;
        // later creations just attach the existing one.
        if (adapter == null) {
            adapter = LastCallsRecyclerViewAdapter(this)
            view.findViewById<AdvancedRecyclerView>(R.id.last_calls_list).apply {
                layoutManager = LinearLayoutManager(context)
                adapter = this@LastCallsFragment.adapter
                this@LastCallsFragment.adapter?.refresh()
            }
        } else {
            view.findViewById<AdvancedRecyclerView>(R.id.last_calls_list).apply {
                adapter = this@LastCallsFragment.adapter
            }
        }
        // Any change in missed calls reloads the list from the adapter.
        phone.onMissedCallsChanged.observe(this, Observer {
            adapter?.refresh()
        })
        // Restores the scroll position saved by onDestroyView, so returning to this page keeps the
        // list where it was.
        if (parentFragment?.arguments?.containsKey(INSTANCE_STATE) == true) {
            view.findViewById<AdvancedRecyclerView>(R.id.last_calls_list).onRestoreInstanceState(
                parentFragment?.arguments?.getParcelable(
                    INSTANCE_STATE
                )
            )
        }
        // If enterView was requested before the view existed, it runs now, and clearing the flag
        // first keeps it from running twice.
        if (enterEarly) {
            enterEarly = false
            enterView()
        }
    }

    override fun onClickDelete() {
        (adapter as? LastCallsRecyclerViewAdapter)?.deleteSelected()
    }

    override fun enterView() {
        activity?.apply {
            findViewById<ImageButton>(R.id.floating_call)?.apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    // A call needs at least one contact; otherwise the alert's OK button switches
                    // the parent pager to the contacts page.
                    if (model.countContacts() > 0) {
                        Navigator.toCreateSingleCall(activity as AppCompatActivity)
                    } else {
                        requireActivity().alert {
                            messageResource = R.string.contact_empty
                            positiveButton(android.R.string.ok) {
                                (parentFragment as MainPagerFragment).selectPage(NavigatorTarget.ContactsScreen)
                                it.dismiss()
                            }
                        }.show()
                    }
                }
            }
        }
        super.enterView()
        // Entering this page marks the calls as checked through CPhoneApp.context.phone.
        CPhoneApp.context.phone.setCallsChecked()
    }

    /**
     * The listener is also removed, so the shared button does nothing here while another page
     * shows it.
     */
    override fun leaveView() {
        super.leaveView()
        activity?.apply {
            findViewById<ImageButton>(R.id.floating_call)?.apply {
                visibility = View.GONE
                setOnClickListener(null)
            }
        }
    }

    /**
     * Only hides the button; the listener set in enterView is kept so clearBack can show it again.
     */
    override fun applyBack() {
        super.applyBack()
        activity?.apply {
            findViewById<ImageButton>(R.id.floating_call)?.apply {
                visibility = View.GONE
            }
        }
    }

    override fun clearBack() {
        super.clearBack()
        activity?.apply {
            findViewById<ImageButton>(R.id.floating_call)?.apply {
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * Runs before super.onDestroyView, so requireView still returns the list whose state is saved.
     */
    override fun onDestroyView() {
        parentFragment?.arguments?.putParcelable(
            INSTANCE_STATE,
            requireView().findViewById<AdvancedRecyclerView>(
                R.id.last_calls_list
            ).onSaveInstanceState()
        )
        super.onDestroyView()
    }
}
