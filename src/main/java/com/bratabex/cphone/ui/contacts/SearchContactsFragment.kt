/*
 * Turns MainActivity's shared toolbar into a contact search bar and lists the matching contacts
 * through a SearchContactsRecyclerViewAdapter. onViewCreated attaches the adapter, hides the tab
 * and add controls, shows the search button and then calls initSearch, which puts the toolbar into
 * phone-number filter mode and opens the keyboard. Each edit to the filter input starts a
 * coroutine that waits 300 ms and passes the text to the adapter only if the input still holds
 * that text. restoreClose takes the toolbar back to title mode with an empty text input. leaveView
 * runs from onDestroyView and undoes the toolbar changes, because those views belong to the
 * activity and outlive this fragment's view.
 */
package com.bratabex.cphone.ui.contacts

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bratabex.cphone.R
import com.bratabex.cphone.model.IChatModel
import com.bratabex.cphone.model.PhoneModel
import com.bratabex.cphone.ui.MainActivity
import com.bratabex.cphone.ui.base.NoBottomBarFragment
import com.bratabex.cphone.ui.view.AdvancedRecyclerView
import com.bratabex.cphone.ui.view.SingleWatcherEditText
import com.bratabex.cphone.utils.delay
import com.bratabex.cphone.utils.launch
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import org.jetbrains.anko.sdk23.coroutines.textChangedListener

class SearchContactsFragment : NoBottomBarFragment() {

    @Inject
    lateinit var model: PhoneModel
    @Inject
    lateinit var chatModel: IChatModel
    /**
     * Kept in a field so that a rebuilt view reuses the same adapter; null means onViewCreated has
     * not run yet for this fragment instance.
     */
    internal var contactsAdapter: SearchContactsRecyclerViewAdapter?= null

    companion object {
        const val PERCIST = "skip"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_contacts, container, false)
    }

    /**
     * Does nothing unless the host is a MainActivity. It hides the search button, add button and
     * tab layout and removes their click handlers, then shows the normal toolbar controls,
     * restores the chats filter hint and clears the title.
     */
    fun leaveView() {
        val main = activity as? MainActivity
        main?.let {
            val searchButton = it.findViewById<FrameLayout>(R.id.toolbar_search_button_click)
            searchButton?.let {
                it.visibility = View.GONE
                it.setOnClickListener(null)
            }
            val addButton = it.findViewById<ImageButton>(R.id.floating_add)
            addButton?.let {
                it.visibility = View.GONE
                it.setOnClickListener(null)
            }
            val tabLayout = it.findViewById<LinearLayout>(R.id.select_layout)
            tabLayout?.let {
                it.visibility = View.GONE
                it.setOnClickListener(null)
            }
            // restoreClose also hides the close icon, rebinds it to back navigation, hides the
            // keyboard and clears the filter text.
            val imgClose = it.findViewById(R.id.toolbar_close) as ImageView
            restoreClose(imgClose, it)
            val searchButtons = it.findViewById(R.id.toolbar_controls) as LinearLayout
            searchButtons.visibility = View.VISIBLE
            val toolbarFilter = it.findViewById<SingleWatcherEditText>(R.id.toolbar_filter_input)
            toolbarFilter?.hint = it.getString(R.string.chats_toolbar_filter_hint)
            it.title = ""
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The first call builds the adapter and the scroll listener. Later calls only attach the
        // kept adapter to the new RecyclerView, so the listener is not added again.
        if (contactsAdapter == null) {
            val contactsView = view.findViewById<AdvancedRecyclerView>(R.id.contacts_list)
            val activity = activity as AppCompatActivity
            contactsAdapter = SearchContactsRecyclerViewAdapter(activity, this)
            contactsView.adapter = contactsAdapter
            contactsView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // The keyboard is hidden only when dx is positive, which is horizontal
                    // scrolling; vertical scrolls (dy) leave it open.
                    if (dx > 0) {
                        (this@SearchContactsFragment.activity as MainActivity).hideSoftKeyboard()
                    }
                }
            })
        } else {
            val contactsView = requireView().findViewById<AdvancedRecyclerView>(R.id.contacts_list)
            contactsView.adapter = contactsAdapter
        }
        (activity as? MainActivity)?.let {
            it.title = it.getString(R.string.search_contacts)
            it.findViewById<SingleWatcherEditText>(R.id.toolbar_filter_input)?.let { input ->
                input.hint = it.getString(R.string.search_contacts)
            }
            // The normal toolbar controls are hidden while this screen is active. The search
            // button is rebound to initSearch so the filter can be reopened after the close icon
            // has dismissed it.
            val searchButtons = it.findViewById(R.id.toolbar_controls) as LinearLayout
            searchButtons.visibility = View.GONE
            val searchButtonClick = it.findViewById<FrameLayout>(R.id.toolbar_search_button_click)
            if (searchButtonClick != null) {
                searchButtonClick.visibility = View.VISIBLE
                searchButtonClick.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        initSearch()
                    }
                })
            }
            val addButton = it.findViewById<ImageButton>(R.id.floating_add)
            if (addButton != null) {
                addButton.visibility = View.GONE
            }
            val tabLayout = it.findViewById<LinearLayout>(R.id.select_layout)
            if (tabLayout != null) {
                tabLayout.visibility = View.GONE
            }
        }
        // Filter mode opens at once, so the keyboard is up as soon as the screen appears.
        initSearch()
    }

    fun initSearch() {
        val main = activity as? MainActivity
        main?.let {
            val toolbarTitle = it.findViewById(R.id.custom_toolbar_title) as TextView
            toolbarTitle.visibility = View.GONE
            val toolbarFilter = it.findViewById(R.id.toolbar_filter) as RelativeLayout
            toolbarFilter.visibility = View.VISIBLE
            // TYPE_CLASS_PHONE gives a dial-pad keyboard. restoreClose puts TYPE_CLASS_TEXT back.
            it.findViewById<SingleWatcherEditText>(R.id.toolbar_filter_input)?.inputType = InputType.TYPE_CLASS_PHONE
            it.findViewById<SingleWatcherEditText>(R.id.toolbar_filter_input).requestFocus()

            val searchField = it.findViewById(R.id.toolbar_filter_input) as SingleWatcherEditText
            it.showSoftKeyboard(searchField)
            // The text is captured when the edit happens and compared after the delay. For
            // example, typing "12" and then "123" within 300 ms starts two coroutines: the first
            // finds "12" != "123" and skips, and only the second updates the adapter.
            it.findViewById<SingleWatcherEditText>(R.id.toolbar_filter_input)?.textChangedListener {
                afterTextChanged { _ ->
                    val searchEditText = it.findViewById<SingleWatcherEditText>(R.id.toolbar_filter_input)
                    val searchStr = searchEditText?.text?.toString()
                    launch() {
                        // добавляем задержку
                        delay(300, TimeUnit.MILLISECONDS)
                        try {
                            // If the fragment has lost its activity during the delay, the update
                            // is skipped.
                            if (activity != null) {
                                // проверяем соответствие поискового запроса
                                val searchEditText2 = it.findViewById<SingleWatcherEditText>(R.id.toolbar_filter_input)
                                val searchStr2 = searchEditText2?.text?.toString()
                                if (searchStr == searchStr2) {
                                    // The input is read a third time. It equals searchStr2 here,
                                    // so the adapter gets the text that was just checked.
                                    contactsAdapter?.filter = it.findViewById<SingleWatcherEditText>(R.id.toolbar_filter_input)?.text?.toString()
                                    contactsAdapter?.refresh()

                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }

            // In filter mode the close icon leaves filter mode through restoreClose, which points
            // the icon back to onBackPressed.
            val imgClose = it.findViewById(R.id.toolbar_close) as ImageView
            imgClose.visibility = View.VISIBLE
            imgClose.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    restoreClose(imgClose, it)
                }
            })
        }
    }

    /**
     * Reverses initSearch's toolbar changes and makes the close icon act as back navigation.
     * leaveView and the close icon both call it.
     */
    fun restoreClose(close: ImageView, main: MainActivity) {
        close.visibility = View.GONE
        close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                main.onBackPressed()
            }
        })
        main.hideSoftKeyboard()

        val toolbarTitle = main.findViewById(R.id.custom_toolbar_title) as TextView
        toolbarTitle.visibility = View.VISIBLE
        val toolbarFilter = main.findViewById(R.id.toolbar_filter) as RelativeLayout
        toolbarFilter.visibility = View.GONE
        main.findViewById<SingleWatcherEditText>(R.id.toolbar_filter_input)?.inputType = InputType.TYPE_CLASS_TEXT
        // Empties the input so that the next filter session starts blank.
        main.findViewById<SingleWatcherEditText>(R.id.toolbar_filter_input)?.setText(null)
    }

    override fun onDestroyView() {
        // The toolbar is restored before super runs, while the activity is still reachable through
        // the fragment.
        leaveView()
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // When a request with code 100 returns RESULT_OK, the list is redrawn from the adapter's
        // current data with notifyDataSetChanged, without calling refresh.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            val contactsView = requireView().findViewById<AdvancedRecyclerView>(R.id.contacts_list)
            contactsView.adapter!!.notifyDataSetChanged()
        }
    }

}
