/*
 * Tests the contacts screens end to end by driving the real MainActivity under Robolectric. Each
 * test registers and signs in a fresh user through AppHost, seeds contacts into app.model, and
 * launches the activity. It then waits for the main pager and for the network observer to report
 * state 3 before it touches any view. Assertions read the visible RecyclerView rows by their
 * contact_name text, so they compare shown strings in the list's own sort order. Every click is
 * followed by an AppHost.idleUntil poll, because the UI updates asynchronously. Tests that involve
 * a second user create an AppHost.Peer and stop it in a finally block.
 */
package com.bratabex.cphone

import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bratabex.cphone.entity.CPContact
import com.bratabex.cphone.transport.publicKeys
import com.bratabex.cphone.ui.MainActivity
import com.bratabex.cphone.ui.chat.ChatFragment
import com.bratabex.cphone.ui.chat.ShareFragment
import com.bratabex.cphone.ui.contacts.ContactSettingsScreenFragment
import com.bratabex.cphone.ui.contacts.SearchContactsFragment
import com.bratabex.cphone.ui.main.MainPagerFragment
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.teltanex.cphone.appclient.messages.dto.MessageDto

/** Contacts jobs: browse/filter (J19), find and add (J20), edit (J21), hide (J22), import (J23), share (J24). */
@RunWith(RobolectricTestRunner::class)
class ContactJobsTest {
    companion object {
        @JvmStatic @BeforeClass fun host() = AppHost.host()
    }

    /**
     * Runs after every test, pairing with the launch and sign-in that each test performs through
     * contactsTab.
     */
    @After
    fun stop() = AppHost.stop()

    /**
     * This is a getter, not a stored value, so every access reads the application Robolectric
     * created for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as CPhoneApp

    /** Signs a new user in, stores [names] as their contacts and opens the Contacts tab. */
    private fun contactsTab(vararg names: String): MainActivity {
        // Registers and signs in a new user, so the only local contacts are the ones added on the
        // next line.
        AppHost.signIn(AppHost.register())
        // Each name is split at its first space into name and surname; a single word gets an empty
        // surname. The number comes from the index, for example "Вера Иванова" at index 0 becomes
        // name "Вера", surname "Иванова", number "100@xxx", and the next one gets "101@xxx".
        names.forEachIndexed { i, n -> app.model.addContact(CPContact().apply { name = n.substringBefore(" "); surname = n.substringAfter(" ", ""); number = "10$i@xxx" }) }
        val activity = AppHost.launch().get()
        assertTrue(AppHost.idleUntil { activity.supportFragmentManager.fragments.any { it is MainPagerFragment } })
        // Waits up to 30 for the network observer's state to equal 3; the tests that search the
        // server or chat rely on having passed this point.
        assertTrue(AppHost.idleUntil(30) { app.model.netObserver.value?.state == 3 })
        // Tab 0 holds the contacts list.
        activity.findViewById<TabLayout>(R.id.main_tabs).getTabAt(0)!!.select()
        // The result is not asserted, so if the row count never matches, the caller's own checks
        // are what fail.
        AppHost.idleUntil { rows(activity).size == names.size }
        return activity
    }

    /**
     * Looked up on every call rather than cached, because the list shown changes as screens
     * switch.
     */
    private fun list(activity: MainActivity) = activity.findViewById<RecyclerView>(R.id.contacts_list)

    /** The names the shown list (contacts or search results) holds. */
    private fun rows(activity: MainActivity): List<String> = list(activity)?.let { l ->
        (0 until l.childCount).map { l.getChildAt(it).findViewById<TextView>(R.id.contact_name).text.toString().trim() }
    } ?: emptyList()

    /**
     * Scans only the attached children and returns the first one whose trimmed name equals name.
     * It throws NoSuchElementException if no such row is bound, so callers wait for the row before
     * using it.
     */
    private fun row(activity: MainActivity, name: String): View = list(activity).let { l ->
        (0 until l.childCount).map { l.getChildAt(it) }.first { it.findViewById<TextView>(R.id.contact_name).text.trim() == name }
    }

    /**
     * The reified F lets the is-check test the fragment in fragment_container at runtime. Returns
     * idleUntil's Boolean, which callers assert.
     */
    private inline fun <reified F : Fragment> shown(activity: MainActivity) =
            AppHost.idleUntil { activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is F }

    /**
     * Only sets the text; filtering happens in the app's listener, so callers wait with idleUntil
     * afterwards.
     */
    private fun filter(activity: MainActivity, text: String) = activity.findViewById<EditText>(R.id.toolbar_filter_input).setText(text)

    /**
     * Text of the most recent toast, or null if none has been shown since the last
     * ShadowToast.reset().
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    /**
     * Clicks the positive button of the latest dialog; this fails unless an AlertDialog has been
     * shown.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

    @Test
    fun j19BrowseAndFilter() {
        // The names are seeded out of alphabetical order, so the next assertion checks that the
        // list sorts by its shown text.
        val activity = contactsTab("Вера Иванова", "Анна Петрова", "Борис Сидоров")
        assertEquals(listOf("Анна Петрова", "Борис Сидоров", "Вера Иванова"), rows(activity))
        // Opens the toolbar search field before typing a filter.
        activity.findViewById<View>(R.id.toolbar_search_button_click).performClick()
        // A lowercase fragment "сидор" matches "Борис Сидоров", so the filter is case-insensitive
        // and matches substrings.
        filter(activity, "сидор")
        assertTrue(AppHost.idleUntil { rows(activity) == listOf("Борис Сидоров") })
        // A name nobody has empties the list, and clearing the filter brings all three rows back.
        filter(activity, "Жуков")
        assertTrue(AppHost.idleUntil { rows(activity).isEmpty() })
        filter(activity, "")
        assertTrue(AppHost.idleUntil { rows(activity).size == 3 })
    }

    /** Opens the search screen from the Contacts tab. */
    private fun search(activity: MainActivity) {
        // The floating add button opens the search screen.
        activity.findViewById<View>(R.id.floating_add).performClick()
        assertTrue(shown<SearchContactsFragment>(activity))
    }

    /** Finds [user] by [query] on the search screen and adds them from their contact card. */
    private fun addFound(activity: MainActivity, user: AppHost.User, query: String, name: String) {
        search(activity)
        filter(activity, query)
        // Waits for exactly one result with the expected full name before opening its card.
        assertTrue(AppHost.idleUntil { rows(activity) == listOf(name) })
        row(activity, name).performClick()
        assertTrue(shown<ContactSettingsScreenFragment>(activity))
        // Saving from the card returns to the pager.
        activity.findViewById<View>(R.id.contact_save).performClick()
        assertTrue(shown<MainPagerFragment>(activity))
        // The saved contact is looked up by the user's login and must be marked as a user contact.
        // A public key for that login must also have been fetched into publicKeys.
        assertTrue(app.model.getContactByNumber(user.login)!!.isUserContact)
        assertNotNull(publicKeys[user.login])
    }

    @Test
    fun j20FindUsersOnTheServerAndAddThem() {
        // These users are registered before the test user signs in, so they already exist on the
        // server when searched.
        val ann = AppHost.register("Анна", "Серверная")
        val bob = AppHost.register("Борис", "Найденный")
        val activity = contactsTab()
        addFound(activity, ann, ann.phone, "Анна Серверная")
        addFound(activity, bob, bob.phone, "Борис Найденный")
        // Both added users appear, sorted by name.
        assertTrue(AppHost.idleUntil { rows(activity) == listOf("Анна Серверная", "Борис Найденный") })
    }

    @Test
    fun searchAsksTheServerOnlyFromTenDigitsOrFiveWithAt() {
        val ann = AppHost.register("Анна", "Серверная")
        val activity = contactsTab()
        search(activity)
        // Nine digits are too few to query the server, so there are no rows and no toast.
        filter(activity, ann.phone.takeLast(9))
        // A condition that is always false makes idleUntil just idle for 2, giving any
        // asynchronous reply time to arrive.
        AppHost.idleUntil(2) { false }
        assertEquals(emptyList<String>(), rows(activity))
        assertNull(toast())
        filter(activity, "a@b.")
        AppHost.idleUntil(2) { false }
        assertNull(toast())
        filter(activity, "a@b.c")
        assertTrue(AppHost.idleUntil { toast() == activity.getString(R.string.contacts_find_not_found) })
        // The last ten digits of the phone number find the registered user.
        filter(activity, ann.phone.takeLast(10))
        assertTrue(AppHost.idleUntil { rows(activity) == listOf("Анна Серверная") })
    }

    @Test
    fun j21EditAContact() {
        val activity = contactsTab("Анна Петрова", "Борис Сидоров")
        // Clicking the name area opens the settings card; a click on the row itself opens the call
        // panel instead, as openChat shows.
        row(activity, "Анна Петрова").findViewById<View>(R.id.contact_fio).performClick()
        assertTrue(shown<ContactSettingsScreenFragment>(activity))
        val first = activity.findViewById<EditText>(R.id.contact_settings_enter_first_name)
        assertEquals("Анна", first.text.toString())
        // A blank first name makes save fail: an error is set on the field and the card stays
        // open.
        first.setText(" ")
        activity.findViewById<View>(R.id.contact_save).performClick()
        assertNotNull(first.error)
        first.setText("Мария")
        activity.findViewById<EditText>(R.id.contact_settings_enter_last_name).setText("Смирнова")
        activity.findViewById<View>(R.id.contact_save).performClick()
        assertTrue(shown<MainPagerFragment>(activity))
        // The renamed contact now sorts after "Борис Сидоров".
        assertTrue(AppHost.idleUntil { rows(activity) == listOf("Борис Сидоров", "Мария Смирнова") })
        // "Анна Петрова" was at index 0, so contactsTab gave her number "100@xxx".
        assertEquals("Смирнова", app.model.getContactByNumber("100@xxx")!!.surname)
    }

    @Test
    fun j22HideSelectedContacts() {
        val activity = contactsTab("Анна Петрова", "Борис Сидоров", "Вера Иванова")
        activity.findViewById<View>(R.id.button_delete).performClick()
        // A long click enters selection mode, which select_layout shows by becoming visible.
        row(activity, "Анна Петрова").performLongClick()
        AppHost.idleUntil { activity.findViewById<View>(R.id.select_layout).visibility == View.VISIBLE }
        // Delete with nothing ticked gives the need_select_contacts_for_delete toast, which proves
        // the long click did not tick the row.
        activity.findViewById<View>(R.id.button_delete).performClick()
        assertEquals(activity.getString(R.string.need_select_contacts_for_delete), toast())
        listOf("Анна Петрова", "Вера Иванова").forEach { row(activity, it).findViewById<View>(R.id.contact_select).performClick() }
        activity.findViewById<View>(R.id.button_delete).performClick()
        // Confirming hides the two ticked contacts and ends selection mode, so select_layout is
        // GONE again.
        confirm()
        assertTrue(AppHost.idleUntil { rows(activity) == listOf("Борис Сидоров") })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.select_layout).visibility)
    }

    /** The phone book: contact id to name and numbers. */
    class PhoneBook : ContentProvider() {
        /**
         * Maps a contact id to its display name and number. The j23 assertions show that only two
         * of the three entries are imported: "Пётр Далёкий" with "+79161234567" never appears.
         */
        private val book = mapOf("1" to ("Иван Кузнецов" to "301"), "2" to ("Ольга" to "3-02"), "3" to ("Пётр Далёкий" to "+79161234567"))
        override fun onCreate() = true
        /**
         * For the Contacts URI it returns every entry with HAS_PHONE_NUMBER "1". Any other URI is
         * treated as a phone lookup whose first selection argument is the contact id, returning
         * that contact's one number. A missing argument or unknown id throws.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
                if (uri == ContactsContract.Contacts.CONTENT_URI) MatrixCursor(arrayOf(ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER)).apply {
                    book.forEach { (id, entry) -> addRow(arrayOf(id, entry.first, "1")) }
                } else MatrixCursor(arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER)).apply { addRow(arrayOf(book[args!![0]]!!.second)) }
        /**
         * Type lookups and writes are unsupported and return null or 0.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    private fun importPhoneBook(activity: MainActivity) {
        // Clears earlier toasts so the wait below only sees the toast from this import.
        ShadowToast.reset()
        // Fires the navigation menu's import item directly, without opening the drawer.
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.import_contacts, 0)
        assertTrue(AppHost.idleUntil { toast() != null })
    }

    @Test
    fun j23ImportThePhoneBook() {
        // Registers PhoneBook under ContactsContract.AUTHORITY, so the app's contact queries reach
        // it.
        Robolectric.setupContentProvider(PhoneBook::class.java, ContactsContract.AUTHORITY)
        val activity = contactsTab("Анна Петрова")
        importPhoneBook(activity)
        assertEquals(activity.getString(R.string.contacts_imported, "2"), toast())
        // The imported contacts merge with the existing one in name order.
        assertTrue(AppHost.idleUntil { rows(activity) == listOf("Анна Петрова", "Иван Кузнецов", "Ольга") })
    }

    @Test
    fun hiddenContactsStayHidden() {
        Robolectric.setupContentProvider(PhoneBook::class.java, ContactsContract.AUTHORITY)
        val activity = contactsTab("Анна Петрова")
        importPhoneBook(activity)
        assertTrue(AppHost.idleUntil { rows(activity).size == 3 })
        // The long click enters selection mode; the next lines tick "Иван Кузнецов", delete, and
        // confirm.
        row(activity, "Иван Кузнецов").performLongClick()
        AppHost.idleUntil { rows(activity).isNotEmpty() }
        row(activity, "Иван Кузнецов").findViewById<View>(R.id.contact_select).performClick()
        activity.findViewById<View>(R.id.button_delete).performClick()
        confirm()
        assertTrue(AppHost.idleUntil { rows(activity) == listOf("Анна Петрова", "Ольга") })
        // Re-importing adds nothing (count "0"), so importing does not bring a hidden contact
        // back.
        importPhoneBook(activity)
        assertEquals(activity.getString(R.string.contacts_imported, "0"), toast())
        activity.findViewById<View>(R.id.toolbar_search_button_click).performClick()
        // The hidden contact does not show in the filter results either.
        filter(activity, "Иван")
        AppHost.idleUntil(2) { false }
        assertEquals(emptyList<String>(), rows(activity))
    }

    /** Opens the chat with [peer] from their row of [count] contacts, then goes back; the chat's id. */
    private fun openChat(activity: MainActivity, peer: AppHost.Peer, name: String, count: Int): String {
        // Waits for the full list so the row lookups below find their row.
        AppHost.idleUntil { rows(activity).size == count }
        // A plain row click reveals the call panel, whose message button opens the chat.
        row(activity, name).performClick()
        assertTrue(AppHost.idleUntil { row(activity, name).findViewById<View>(R.id.contact_call_panel).visibility == View.VISIBLE })
        row(activity, name).findViewById<View>(R.id.contact_message).performClick()
        assertTrue(shown<ChatFragment>(activity))
        // The peer gets a "chatInvited" event whose element 1 is a MessageDto carrying the new
        // chat's id; the wait allows up to 60.
        val chatId = (peer.await("chatInvited", 60)[1] as MessageDto).chatId
        // Goes back to the pager and waits for the list again, so the caller's row lookups work.
        activity.onBackPressed()
        assertTrue(shown<MainPagerFragment>(activity))
        AppHost.idleUntil { rows(activity).size == count }
        return chatId
    }

    @Test
    fun j24ShareAContactIntoAChat() {
        // The peer acts as the other side of the chat and is stopped in the finally block.
        val petr = AppHost.register("Пётр", "Собеседник")
        val peer = AppHost.Peer(petr)
        try {
            val activity = contactsTab("Вера Иванова", "Глеб Орлов")
            addFound(activity, petr, petr.phone, "Пётр Собеседник")
            // The list has three rows, the two seeded contacts plus Пётр, and opening the chat
            // creates the one chat the share screen will list.
            openChat(activity, peer, "Пётр Собеседник", 3)
            row(activity, "Вера Иванова").findViewById<View>(R.id.contact_fio).performClick()
            assertTrue(shown<ContactSettingsScreenFragment>(activity))
            shadowOf(activity).clickMenuItem(R.id.contact_share)
            assertTrue(shown<ShareFragment>(activity))
            // first declined in the chat's send dialog, then sent
            listOf(AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE).forEach { answer ->
                val chats = activity.findViewById<ListView>(R.id.share_chats)
                // The share list holds exactly the chat opened above.
                assertTrue(AppHost.idleUntil { chats.adapter.count == 1 })
                // Picking the chat opens ChatFragment with a send dialog.
                chats.performItemClick(chats.adapter.getView(0, null, chats), 0, 0)
                assertTrue(shown<ChatFragment>(activity))
                assertTrue(AppHost.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
                (ShadowDialog.getLatestDialog() as AlertDialog).getButton(answer).performClick()
                // After declining, going back returns to ShareFragment, so the second pass picks
                // the chat again.
                if (answer == AlertDialog.BUTTON_NEGATIVE) activity.onBackPressed().also { assertTrue(shown<ShareFragment>(activity)) }
            }
            // the contact's text among others the chat carries (a public key)
            fun contact(seconds: Long) = runCatching { generateSequence { peer.await("text", seconds)[3] as String }.first { it.contains("Вера") } }.getOrNull()
            // contact() reads the peer's "text" events, taking element 3 as the text and skipping
            // any that lack "Вера". A timeout inside await becomes null through runCatching. The
            // text must include "100@xxx", Вера's number from index 0.
            val text = contact(20)!!
            assertTrue(text, text.contains("100@xxx"))
            // A second 3-second wait finds no more messages about Вера, so declining sent nothing
            // and the contact was sent only once.
            assertNull("sent once", contact(3))
        } finally {
            // Runs even when an assertion fails, so the peer never outlives the test.
            peer.stop()
        }
    }

    /**
     * The call history list shown on tab 1.
     */
    private fun calls(activity: MainActivity) = activity.findViewById<RecyclerView>(R.id.last_calls_list)

    @Test
    fun j64CallHistory() {
        val petr = AppHost.register("Пётр", "Звонящий")
        val peer = AppHost.Peer(petr)
        try {
            val activity = contactsTab("Вера Иванова")
            addFound(activity, petr, petr.phone, "Пётр Звонящий")
            val chatId = openChat(activity, peer, "Пётр Звонящий", 2)
            repeat(2) {
                // Each pass has the peer start a handshake and then stop it, so two unanswered
                // incoming calls are logged.
                peer.client.sessionHandshakeStart(chatId, "DEFAULT_API_V2", null)
                assertTrue(AppHost.idleUntil { app.phone.isIncomingInProcess })
                peer.client.sessionStop(chatId)
                assertTrue(AppHost.idleUntil { !app.phone.isInCallProcess })
            }
            activity.findViewById<TabLayout>(R.id.main_tabs).getTabAt(1)!!.select()
            // Both missed calls from the same person fold into one row with a missed count of "2".
            assertTrue(AppHost.idleUntil { calls(activity).childCount == 1 })
            val row = calls(activity).getChildAt(0)
            assertEquals("Пётр", row.findViewById<TextView>(R.id.call_name).text.toString().trim())
            assertEquals("2", row.findViewById<TextView>(R.id.missed_calls).text.toString())
            // The row click shows its call panel, and its audio call button calls the peer back.
            row.performClick()
            AppHost.idleUntil { calls(activity).getChildAt(0).findViewById<View>(R.id.contact_call_panel).visibility == View.VISIBLE }
            calls(activity).getChildAt(0).findViewById<View>(R.id.contact_audio_call).performClick()
            // The peer's "handshake" event carries in element 1 the same chat id that openChat
            // returned.
            assertEquals(chatId, peer.await("handshake")[1])
            app.phone.hangUp()
            assertTrue(AppHost.idleUntil { !app.phone.isInCallProcess })
            // Switching away and back to the history tab reloads it. Two rows are then shown: the
            // outgoing call and the missed pair.
            activity.findViewById<TabLayout>(R.id.main_tabs).getTabAt(0)!!.select()
            activity.findViewById<TabLayout>(R.id.main_tabs).getTabAt(1)!!.select()
            assertTrue(AppHost.idleUntil { calls(activity).childCount == 2 })
            // Snapshot of the isOutgoing flags before any delete.
            val outgoing = app.phone.lastCalls.map { it.isOutgoing }
            calls(activity).getChildAt(0).performClick()
            // Pass 0 long-clicks and deletes with nothing ticked, so both rows remain. Pass 1
            // ticks the first row and deletes it, leaving one row; no confirm dialog is needed.
            repeat(2) { selected ->
                calls(activity).getChildAt(0).performLongClick()
                assertTrue(AppHost.idleUntil { calls(activity).getChildAt(0).findViewById<View>(R.id.call_select).visibility == View.VISIBLE })
                if (selected == 1) calls(activity).getChildAt(0).findViewById<View>(R.id.call_select).performClick()
                activity.findViewById<View>(R.id.button_delete).performClick()
                assertTrue(AppHost.idleUntil { calls(activity).childCount == 2 - selected })
            }
            // Deleting the top row removes the first entry of lastCalls, so the remaining flags
            // equal the snapshot minus its first.
            assertEquals(outgoing.drop(1), app.phone.lastCalls.map { it.isOutgoing })
        } finally {
            peer.stop()
        }
    }
}
