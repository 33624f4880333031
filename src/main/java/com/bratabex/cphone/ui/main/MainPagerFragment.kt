/*
 * Builds a ViewPager with one child fragment per TARGETS entry, puts a TabLayout over it, and
 * keeps exactly one page entered at a time. Pages are recorded as the adapter instantiates them.
 * enterPage leaves the old page, enters the new one and stores the position in the arguments and
 * in shared preferences. The first page shown comes from lastTarget, falling back to the chat
 * list, and every page fragment must be a MainPager.
 */
package com.bratabex.cphone.ui.main

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bratabex.cphone.R
import com.bratabex.cphone.model.IChatModel
import com.bratabex.cphone.model.Phone
import com.bratabex.cphone.model.PhoneModel
import com.bratabex.cphone.ui.NavigatorTarget
import com.bratabex.cphone.ui.chat.ChatListFragment
import com.bratabex.cphone.ui.contacts.ContactsFragment
import com.google.android.material.tabs.TabLayout
import dagger.android.support.DaggerFragment
import javax.inject.Inject

/**
 * The main window's tabs: the Contacts, Last calls and Chats pages. The page in view is entered
 * (it takes over the shared toolbar, selection bar and floating button) and the one left is left.
 * Its arguments keep the pages' shared state and, under lastTarget, the page to show.
 */
class MainPagerFragment : DaggerFragment() {

    @Inject
    lateinit var model: PhoneModel

    @Inject
    lateinit var phone: Phone

    @Inject
    lateinit var chatModel: IChatModel

    /**
     * Indexed like TARGETS. An entry stays null until the adapter instantiates that page, and all
     * entries are cleared with the view.
     */
    private val pages = arrayOfNulls<MainPager<*, *>>(TARGETS.size)

    private var pager: ViewPager? = null

    // The page entered last, -1 while none is
    private var current = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_pager, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pager = view.findViewById<ViewPager>(R.id.main_pager).apply {
            // With the limit at TARGETS.size - 1 (2 for three pages), every page stays created, so
            // a page that was left stays in pages.
            offscreenPageLimit = TARGETS.size - 1
            adapter = PagesAdapter()
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    enterPage(position)
                }
            })
        }
        view.findViewById<TabLayout>(R.id.main_tabs).setupWithViewPager(pager)
        selectPage(arguments?.getSerializable(lastTarget) as? NavigatorTarget ?: NavigatorTarget.ChatListScreen)
    }

    fun selectPage(target: NavigatorTarget) {
        val position = TARGETS.indexOf(target)
        // A target not in TARGETS is ignored.
        if (position < 0) return
        pager?.currentItem = position
        // The page is also entered here directly. When the pager already shows position, as with
        // ContactsScreen at 0 on a new pager, no onPageSelected comes. When it does come,
        // enterPage returns early on position == current.
        enterPage(position)
    }

    private fun enterPage(position: Int) {
        if (position == current) return
        // getOrNull copes with current = -1, so the first entry leaves nothing.
        pages.getOrNull(current)?.leaveView()
        current = position
        pages[position]?.enterView()
        // Kept in the arguments so a recreated view reopens the same tab.
        arguments?.putSerializable(lastTarget, TARGETS[position])
        // The page shown last is where the next start opens (CPhoneSettings.getLastScreen)
        context?.getSharedPreferences("CPhone", Context.MODE_PRIVATE)?.edit()?.putInt("lastScreen", position)?.apply()
    }

    override fun onDestroyView() {
        // Leaving before the reset keeps enter and leave paired. Setting current to -1 lets the
        // next view's selectPage enter again, even on the same position.
        pages.getOrNull(current)?.leaveView()
        current = -1
        pages.fill(null)
        pager = null
        super.onDestroyView()
    }

    private inner class PagesAdapter : FragmentPagerAdapter(childFragmentManager) {
        override fun getCount(): Int = TARGETS.size

        override fun getItem(position: Int): Fragment = when (TARGETS[position]) {
            NavigatorTarget.ContactsScreen -> ContactsFragment()
            NavigatorTarget.LastCallsScreen -> LastCallsFragment.newInstance()
            else -> ChatListFragment.newInstance()
        }

        override fun getPageTitle(position: Int): CharSequence = getString(TITLES[position])

        // New or restored, the page instance is known here; the page in view is entered at once
        // (a page not yet attached enters when its view is created).
        override fun instantiateItem(container: ViewGroup, position: Int): Any =
            super.instantiateItem(container, position).also {
                pages[position] = it as MainPager<*, *>
                if (position == current) it.enterView()
            }
    }

    companion object {
        const val lastTarget = "lastTarget"

        // In the order of CPhoneSettings' screen numbers
        private val TARGETS = arrayOf(NavigatorTarget.ContactsScreen, NavigatorTarget.LastCallsScreen, NavigatorTarget.ChatListScreen)
        private val TITLES = intArrayOf(R.string.main_tab_contacts, R.string.main_tab_last_calls, R.string.main_tab_chats)
    }
}
