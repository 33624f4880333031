/*
 * Robolectric tests drive the app's chat screens end to end through real views, menus and dialogs,
 * checking each step against what a peer client receives from the server. Chatting wraps one
 * signed-in app, its activity controller and one peer, and offers navigation and input helpers
 * that wait with AppHost.idleUntil for server-driven state. ChatJobs starts the host once per
 * class, records every peer a test makes, and stops them and the app after each test. Each test
 * first calls start() or talking(), then navigates from the main pager and awaits the peer's named
 * events to confirm what went over the wire.
 */
package com.bratabex.cphone

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bratabex.cphone.entity.CPChat
import com.bratabex.cphone.entity.CPChatMessage
import com.bratabex.cphone.model.ChatModel
import com.bratabex.cphone.ui.MainActivity
import com.bratabex.cphone.ui.chat.ChatFragment
import com.bratabex.cphone.ui.chat.ChatListFragment
import com.bratabex.cphone.ui.contacts.ContactsSelectFragment
import com.bratabex.cphone.ui.main.MainPagerFragment
import androidx.viewpager.widget.ViewPager
import org.robolectric.android.controller.ActivityController
import android.app.NotificationManager
import android.widget.NumberPicker
import android.widget.RadioGroup
import org.robolectric.Shadows.shadowOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.teltanex.cphone.app.messages.Message
import ru.teltanex.cphone.appclient.messages.dto.json.UserDto
import android.app.AlertDialog as FrameworkAlertDialog
import androidx.appcompat.app.AlertDialog

/** The app signed in as [me], [peer] among its contacts (as a server search adds them), on its main screen. */
class Chatting(val me: AppHost.User, val peer: AppHost.Peer, val controller: ActivityController<MainActivity>) {
    /**
     * Read from the controller on every access, so it stays current after newIntent restarts the
     * activity in the notification test.
     */
    val activity: MainActivity get() = controller.get()
    val app get() = RuntimeEnvironment.getApplication() as CPhoneApp
    /**
     * Cast to the concrete ChatModel to reach members such as alreadySyncing and getMessages.
     */
    val chats get() = app.chatModel as ChatModel

    /**
     * last() takes the most recently added fragment of type T and throws if none is shown, so
     * callers wait on shows<T>() first.
     */
    inline fun <reified T> fragment(): T = activity.supportFragmentManager.fragments.filterIsInstance<T>().last()
    inline fun <reified T> shows() = activity.supportFragmentManager.fragments.any { it is T }

    /** The chat screen on top once its chat exists on the server. */
    fun chatScreen(): ChatFragment {
        // A ChatFragment with a null chatId is not yet known to the server, so this waits up to 30
        // for both; a failure lists the shown fragments and the latest toast.
        check(AppHost.idleUntil(30) { shows<ChatFragment>() && fragment<ChatFragment>().chat?.chatId != null }) { "no chat screen: " + activity.supportFragmentManager.fragments + ShadowToast.getTextOfLatestToast() }
        return fragment()
    }

    fun list(v: View?): RecyclerView = v as RecyclerView

    /** The row holders a recycler view shows, laid out now. */
    fun rows(rv: RecyclerView): List<RecyclerView.ViewHolder> {
        // Exact specs of 480 by 4000 give the list room to lay out its rows; a row below 4000
        // pixels would not become a child and would be missing from the result.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 4000)
        return (0 until rv.childCount).map { rv.getChildViewHolder(rv.getChildAt(it)) }
    }

    /** The Chats tab, as a swipe or a tab tap selects it. */
    fun chatsTab(): ChatListFragment {
        // A single back press is assumed to be enough to return to the pager from one screen above
        // it.
        if (!shows<MainPagerFragment>()) activity.onBackPressed()
        AppHost.idleUntil { shows<MainPagerFragment>() }
        // Page 2 is the Chats tab; the notification test expects this same index once the chat
        // list opens.
        fragment<MainPagerFragment>().view!!.findViewById<ViewPager>(R.id.main_pager).currentItem = 2
        // The condition never holds, so the loop just runs out its bound of 1 and lets the page
        // switch settle.
        AppHost.idleUntil(1) { false }
        // single() fails if the pager holds no ChatListFragment or more than one.
        return fragment<MainPagerFragment>().childFragmentManager.fragments.filterIsInstance<ChatListFragment>().single()
    }

    /** From the chat list's button, the contact picked: the private chat with [peer] opens. */
    fun openPrivateChat(): ChatFragment {
        chatsTab()
        activity.findViewById<View>(R.id.floating_chat).performClick()
        AppHost.idleUntil { shows<ContactsSelectFragment>() }
        val select = fragment<ContactsSelectFragment>()
        // start() adds only the peer as a contact, so the first row of the picker is that peer.
        rows(list(select.view!!.findViewById(R.id.contacts_list))).first().itemView.performClick()
        return chatScreen()
    }

    /**
     * Only fills the field and presses send; callers wait for the peer's "text" event themselves.
     */
    fun send(screen: ChatFragment, text: String) {
        screen.view!!.findViewById<EditText>(R.id.message).setText(text)
        screen.view!!.findViewById<View>(R.id.send_message).performClick()
    }

    fun messages(chat: CPChat?): List<CPChatMessage> = chats.getMessages(chat)

    /**
     * The menu item carries only its id; the result is whatever the fragment's
     * onOptionsItemSelected returns.
     */
    fun menu(screen: ChatFragment, id: Int) = screen.onOptionsItemSelected(RoboMenuItem(id))

    /**
     * Handles both AppCompat and framework alert dialogs, since screens here show either kind; any
     * other latest dialog is an error.
     */
    fun dialogButton(which: Int) {
        when (val d = ShadowDialog.getLatestDialog()) {
            is AlertDialog -> d.getButton(which).performClick()
            is FrameworkAlertDialog -> d.getButton(which).performClick()
            else -> error("no dialog: $d")
        }
        // Lets the button's effects run before the caller checks them.
        AppHost.idleUntil(1) { false }
    }


    /** The chat list's rows as the user sees them: texts of each row. */
    fun listRows(list: ChatListFragment): List<List<String>> =
        rows(list(list.view!!.findViewById(R.id.chat_list))).map { AppHost.texts(it.itemView) }

    /**
     * Picks the first row with any text containing name and throws if none does.
     */
    fun listRow(list: ChatListFragment, name: String) =
        rows(list(list.view!!.findViewById(R.id.chat_list))).first { AppHost.texts(it.itemView).any { t -> name in t } }.itemView

    /** The rows of an open chat, with their holders. */
    fun chatRows(screen: ChatFragment) = rows(list(screen.view!!.findViewById(R.id.message_list)))

    /** The group chat [name] made from the drawer with the ticked contacts, its screen open. */
    fun createGroup(name: String, vararg contacts: String): ChatFragment {
        // The drawer's group item opens the contact picker for a new group.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.chat_group))
        AppHost.idleUntil { shows<ContactsSelectFragment>() }
        tick(fragment(), *contacts)
        return nameGroup(name)
    }

    /**
     * Ticks each row whose texts contain any of the given strings, then presses create. With no
     * strings nothing new is ticked, so the call only presses create again with the earlier ticks,
     * as the group-name test does after its rejected name.
     */
    fun tick(select: ContactsSelectFragment, vararg contacts: String) {
        rows(list(select.view!!.findViewById(R.id.contacts_list))).filter { r -> AppHost.texts(r.itemView).any { t -> contacts.any { it in t } } }
            .forEach { it.itemView.findViewById<View>(R.id.contact_select).performClick() }
        select.view!!.findViewById<View>(R.id.contacts_selected_create).performClick()
    }

    fun nameGroup(name: String): ChatFragment {
        // The cast fails unless the naming dialog is a framework AlertDialog, and single() needs
        // exactly one EditText in it.
        val dialog = ShadowDialog.getLatestDialog() as FrameworkAlertDialog
        val edit = findAll<EditText>(dialog.window!!.decorView).single()
        edit.setText(name)
        dialog.getButton(FrameworkAlertDialog.BUTTON_POSITIVE).performClick()
        return chatScreen()
    }

    inline fun <reified T : View> findAll(v: View): List<T> = all(v).filterIsInstance<T>()

    /**
     * A pre-order walk: the view first, then each child's subtree in child order.
     */
    fun all(v: View): List<View> = listOf(v) + ((v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    /** A further contact for group jobs. */
    fun addContact(user: AppHost.User, first: String) = app.model.addContact(UserDto().apply {
        // The last name is fixed; the new contact is told apart by its first name and login.
        userName = user.login; firstName = first; lastName = "Третий"; phone = user.phone; publicKey = user.publicKey
    }, true)

    /** [p] accepts its invitation to the group open on [screen]; the app sees it join. */
    fun joins(screen: ChatFragment, p: AppHost.Peer) {
        // The peer accepts on the server's chatId, while the check reads the app's local chat by
        // its id until the peer's login shows among actualMembers.
        p.client.acceptInvitation(screen.chat!!.chatId)
        check(AppHost.idleUntil { chats.getChat(screen.chat!!.id)!!.actualMembers.contains(p.user.login) }) { "not joined" }
    }

    fun back() {
        activity.onBackPressed()
        // Gives the back navigation time to finish before the next step.
        AppHost.idleUntil(1) { false }
    }

    companion object {
        fun start(): Chatting {
            // Two fresh accounts on the host: the app's own user and the peer's.
            val me = AppHost.register("Я", "Первый")
            val other = AppHost.register("Пётр", "Второй")
            AppHost.signIn(me)
            val peer = AppHost.Peer(other)
            // The peer holds the app user's public key before any message from the app reaches it.
            peer.keys[me.login] = AppHost.publicKey(me.publicKey)
            val app = RuntimeEnvironment.getApplication() as CPhoneApp
            val controller = AppHost.launch()
            app.model.addContact(UserDto().apply {
                userName = other.login; firstName = "Пётр"; lastName = "Второй"; phone = other.phone; publicKey = other.publicKey
            }, true)
            // Waits for network state 3, then for the first sync to end, before any screen is
            // used.
            check(AppHost.idleUntil(30) { app.model.netObserver.value?.state == 3 }) { "no connection" }
            // the first sync's dialog holds the user until the server's chat list is merged
            check(AppHost.idleUntil(30) { !(app.chatModel as ChatModel).alreadySyncing }) { "sync not over" }
            return Chatting(me, peer, controller)
        }

        /** The private chat open, its first text received by the peer. */
        fun talking(): Pair<Chatting, ChatFragment> {
            val c = start()
            val screen = c.openPrivateChat()
            c.send(screen, "Привет")
            // Blocks until the peer gets the greeting, so the chat exists and carries one sent
            // message.
            c.peer.await("text")
            return c to screen
        }
    }
}

/** What the chat, message and file job tests share: the stand-in started, app and peers stopped after each test. */
abstract class ChatJobs {
    companion object {
        @JvmStatic @BeforeClass fun host() = AppHost.host()
    }

    /**
     * Every peer a test makes goes here, the extra group members too, so none outlives its test.
     */
    protected val peers = mutableListOf<AppHost.Peer>()

    protected fun start() = Chatting.start().also { peers += it.peer }

    protected fun talking() = Chatting.talking().also { peers += it.first.peer }

    @After
    fun stop() {
        // Peers stop before the host so their clients shut down while it is still up.
        peers.forEach { it.stop() }
        AppHost.stop()
    }
}

@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class ChatJobsTest : ChatJobs() {

    @Test
    fun j25_j26_listShowsLastMessageDateUnreadFiltersAndOpens() {
        val c = start()
        val screen = c.openPrivateChat()
        c.send(screen, "Привет")
        // Element 1 of the peer's "text" event is the chat's server id.
        val chatId = c.peer.await("text")[1] as String
        c.back()
        // Two texts arrive while the chat is closed, so both count as unread.
        c.peer.client.sendTextMessage(chatId, "Раз")
        c.peer.client.sendTextMessage(chatId, "Два")
        val list = c.chatsTab()
        // the last message (cut to the row's width), its date and the unread count
        assertTrue(AppHost.idleUntil { c.listRows(list).any { r -> r.any { it.startsWith("Дв") } && "2" in r } })
        // Some text other than the count holds a digit, which the date has.
        assertTrue(c.listRows(list).single().any { it.matches(Regex(".*\\d.*")) && it != "2" })
        // the filter matches the contact's name only
        val filter = c.activity.findViewById<EditText>(R.id.toolbar_filter_input)
        // Re-reads the adapter each call, so every count reflects the filter as it stands.
        val count = { c.list(list.view!!.findViewById(R.id.chat_list)).adapter!!.itemCount }
        // A lower-case part of the contact's name still matches its one row.
        filter.setText("пёт")
        assertEquals(1, count())
        filter.setText("Иван")
        assertEquals(0, count())
        // deleting a letter filters by what remains
        filter.text.delete(3, 4)
        assertEquals(0, count())
        // Clearing the filter brings the row back before it is clicked.
        filter.setText("")
        // J26: the row opens the chat, which shows its messages and is read from then on
        c.listRow(list, "Пётр").performClick()
        val open = c.chatScreen()
        assertTrue(AppHost.idleUntil { c.chatRows(open).flatMap { AppHost.texts(it.itemView) }.containsAll(listOf("Привет", "Раз", "Два")) })
        assertEquals(0, c.chats.getUnreadCount(open.chat!!.id))
        // Opening the chat makes the app report the messages seen, which the peer receives.
        c.peer.await("seen")
    }

    @Test
    fun j26_aChatFromTheChatsTabIsTitledAsItsRow_theDialButtonOnlyOnTheTabs() {
        val c = start()
        // a private chat that the peer made: the app has it from the server, named by the peer's number
        c.peer.client.createChat("${c.me.login}, ${c.peer.user.login}", listOf(c.me.login, c.peer.user.login), true)
        // Element 1 of "chatCreated" is a Message whose chatId the peer then writes to.
        c.peer.client.sendTextMessage((c.peer.await("chatCreated")[1] as Message).chatId, "Раз")
        val list = c.chatsTab()
        val dial = c.activity.findViewById<View>(R.id.floating_dial)
        // The dial button shows while the tabs are up, goes while a chat is open, and returns once
        // back on the pager.
        assertEquals(View.VISIBLE, dial.visibility)
        assertTrue(AppHost.idleUntil { c.listRows(list).any { "Пётр Второй" in it } })
        c.listRow(list, "Пётр Второй").performClick()
        c.chatScreen()
        // The open chat's title field shows the same name as its row in the list.
        assertEquals("Пётр Второй", c.activity.findViewById<TextView>(R.id.contact_number).text.toString())
        assertEquals(View.GONE, dial.visibility)
        c.back()
        assertTrue(AppHost.idleUntil { c.shows<MainPagerFragment>() && dial.visibility == View.VISIBLE })
    }

    @Test
    fun j27_privateChatStartsOnlyWithAKnownKey() {
        val c = start()
        val screen = c.openPrivateChat()
        // The private chat's toNumber is the peer's login, and a non-null chatId means the server
        // created it.
        assertEquals(c.peer.user.login, screen.chat!!.toNumber)
        assertTrue(screen.chat!!.chatId != null)
        // a number whose key the app doesn't know opens nothing
        c.back()
        // Opening a chat by a number whose key the app lacks should end in a toast, with no chat
        // screen.
        com.bratabex.cphone.ui.Navigator.toChatScreen(c.app.model, c.activity, "999999")
        AppHost.idleUntil(1) { false }
        assertEquals("Нет ключа для этого абонента.", ShadowToast.getTextOfLatestToast())
        assertTrue(!c.shows<ChatFragment>())
    }

    @Test
    fun j28_j30_groupChatNeedsAPlainNameAndShowsItsMembers() {
        val c = start()
        c.activity.onOptionsItemSelected(RoboMenuItem(R.id.chat_group))
        AppHost.idleUntil { c.shows<ContactsSelectFragment>() }
        val select = c.fragment<ContactsSelectFragment>()
        // nothing ticked: asked to pick contacts
        select.view!!.findViewById<View>(R.id.contacts_selected_create).performClick()
        assertEquals(c.activity.getString(R.string.chats_create_select_contacts), ShadowToast.getTextOfLatestToast())
        c.tick(select, "Пётр")
        val dialog = ShadowDialog.getLatestDialog() as FrameworkAlertDialog
        val edit = c.findAll<EditText>(dialog.window!!.decorView).single()
        // The "@" in this name is rejected; the error names the character and the dialog stays
        // open, so the same field is read.
        edit.setText("a@b")
        dialog.getButton(FrameworkAlertDialog.BUTTON_POSITIVE).performClick()
        AppHost.idleUntil(1) { false }
        assertEquals(c.activity.getString(R.string.chats_create_forbidden_char, "@"), edit.error?.toString())
        // The peer is still ticked, so pressing create again reopens the naming dialog for
        // nameGroup.
        c.tick(select)
        val screen = c.nameGroup("Друзья")
        // The peer's "chatInvited" event carries the new group's chatId.
        val invited = c.peer.await("chatInvited")[1] as ru.teltanex.cphone.app.messages.Message
        assertEquals(screen.chat!!.chatId, invited.chatId)
        assertTrue(screen.chat!!.isGroupChat)
        c.joins(screen, c.peer)
        // J30: the members dialog lists both
        c.menu(screen, R.id.chat_members)
        val members = c.findAll<android.widget.ListView>(ShadowDialog.getLatestDialog().window!!.decorView).single()
        // Builds each member row with getView and a null convertView, then gathers all its texts.
        val shown = (0 until members.adapter.count).flatMap { AppHost.texts(members.adapter.getView(it, null, members)) }
        assertTrue(shown.toString(), shown.any { "Пётр" in it })
    }

    @Test
    fun j29_j31_membersAddedAndRemovedByTheOriginator() {
        val c = start()
        val screen = c.createGroup("Клуб", "Пётр")
        c.peer.await("chatInvited")
        c.joins(screen, c.peer)
        // a group of the owner alone goes at the next sync (a new contact's key starts one): added once joined
        val third = AppHost.Peer(AppHost.register("Иван", "Третий")).also { peers += it }
        third.keys[c.me.login] = AppHost.publicKey(c.me.publicKey)
        // Per the comment above, the new contact's key starts a sync; the group already has the
        // peer as a member, so the third contact can be added.
        c.addContact(third.user, "Иван")
        // J29: the members dialog's add button, the contact ticked
        c.menu(screen, R.id.chat_members)
        // The members dialog's neutral button opens the picker for adding members.
        c.dialogButton(FrameworkAlertDialog.BUTTON_NEUTRAL)
        AppHost.idleUntil { c.shows<ContactsSelectFragment>() }
        c.tick(c.fragment(), "Иван")
        // The third user's invitation is to the same group.
        assertEquals(screen.chat!!.chatId, (third.await("chatInvited")[1] as ru.teltanex.cphone.app.messages.Message).chatId)
        // J31: the member's remove button, confirmed
        if (c.shows<ContactsSelectFragment>()) c.back()
        c.menu(screen, R.id.chat_members)
        val members = c.findAll<android.widget.ListView>(ShadowDialog.getLatestDialog().window!!.decorView).single()
        // The peer's row is found by its texts among freshly built rows; its remove button then
        // asks for a confirmation.
        val row = (0 until members.adapter.count).map { members.adapter.getView(it, null, members) }.first { v -> AppHost.texts(v).any { "Пётр" in it } }
        row.findViewById<View>(R.id.item_remove_member).performClick()
        AppHost.idleUntil(1) { false }
        c.dialogButton(FrameworkAlertDialog.BUTTON_POSITIVE)
        // Element 2 of "userRemoved" is the login taken out of the group.
        assertEquals(c.peer.user.login, c.peer.await("userRemoved")[2])
        assertTrue(c.peer.user.login !in c.chats.getChat(screen.chat!!.id)!!.actualMembers)
    }

    @Test
    fun j32_j33_invitationAcceptedThenLeft() {
        val c = start()
        // The peer makes a group with the app's user in it; the app shows it as an invitation.
        c.peer.client.createChat("Кружок", listOf(c.peer.user.login, c.me.login), false)
        val list = c.chatsTab()
        assertTrue(AppHost.idleUntil { c.listRows(list).any { "Кружок" in it } })
        c.listRow(list, "Кружок").performClick()
        val screen = c.chatScreen()
        // The first row with an accept button is the invitation row.
        c.chatRows(screen).first { it.itemView.findViewById<View>(R.id.invite_accept) != null }.itemView.findViewById<View>(R.id.invite_accept).performClick()
        assertEquals(c.me.login, c.peer.await("accepted")[2])
        // The message input becomes visible only once the invitation is accepted.
        assertTrue(AppHost.idleUntil { screen.view!!.findViewById<View>(R.id.input_layout).visibility == View.VISIBLE })
        // J33: leave from the menu, confirmed
        c.menu(screen, R.id.chat_leave)
        c.dialogButton(FrameworkAlertDialog.BUTTON_POSITIVE)
        // Element 2 of "left" is the login that left the group.
        assertEquals(c.me.login, c.peer.await("left")[2])
    }

    @Test
    fun j34_j35_chatDeletedForEverybodyThenClearedFromTheList() {
        val c = start()
        val screen = c.createGroup("Совет", "Пётр")
        val chatId = screen.chat!!.chatId
        c.peer.await("chatInvited")
        c.joins(screen, c.peer)
        c.menu(screen, R.id.chat_delete)
        c.dialogButton(FrameworkAlertDialog.BUTTON_POSITIVE)
        assertEquals(chatId, c.peer.await("chatRemoved")[1])
        // The local chat stays with chatRemoved set, so it still counts as a row in the list
        // below.
        assertTrue(AppHost.idleUntil { c.chats.getChat(screen.chat!!.id)?.chatRemoved == true })
        // J35: a private chat with messages and an attachment folder, selected and cleared
        val private = c.openPrivateChat()
        c.send(private, "Привет")
        c.peer.await("text")
        // The private chat's attachment folder is made, holding one file, so clearing must also
        // empty it.
        val dir = com.bratabex.cphone.model.ChatModel.expectedAttachFile("", private.chat!!.evaluateChatName(), c.app).apply { mkdirs() }
        java.io.File(dir, "a.txt").writeText("a")
        c.back()
        val list = c.chatsTab()
        val count = { c.list(list.view!!.findViewById(R.id.chat_list)).adapter!!.itemCount }
        // Two rows: the removed group and the private chat.
        assertTrue(AppHost.idleUntil { count() == 2 })
        // nothing selected: told to select
        c.listRow(list, "Пётр").performLongClick()
        c.activity.findViewById<View>(R.id.button_delete).performClick()
        assertEquals(c.activity.getString(R.string.need_select_chats_for_delete), ShadowToast.getTextOfLatestToast())
        c.listRow(list, "Пётр").performLongClick()
        // This time the row's checkbox is ticked before deleting.
        c.listRow(list, "Пётр").findViewById<View>(R.id.chat_select).performClick()
        c.activity.findViewById<View>(R.id.button_delete).performClick()
        c.dialogButton(FrameworkAlertDialog.BUTTON_POSITIVE)
        assertTrue(c.messages(private.chat).isEmpty())
        assertTrue(dir.listFiles().isNullOrEmpty())
        // Clearing drops the private chat's messages and files and its row, leaving the removed
        // group's row alone.
        assertTrue(AppHost.idleUntil { count() == 1 })
    }

    @Test
    fun j49_autoDeleteTimerDropsOldReadMessagesOnLeaving() {
        val (c, screen) = talking()
        c.menu(screen, R.id.chat_auto_delete)
        val dialog = ShadowDialog.getLatestDialog() as FrameworkAlertDialog
        // Picker value 1 gives the 3,600,000 ms delay checked next, one hour.
        c.findAll<NumberPicker>(dialog.window!!.decorView).single().value = 1
        c.dialogButton(FrameworkAlertDialog.BUTTON_POSITIVE)
        assertEquals(3_600_000L, c.chats.getChat(screen.chat!!.id)!!.autoDeleteMessageDelay)
        val old = c.messages(screen.chat).single()
        // The peer reports the greeting seen, which the app records as send state 3.
        c.peer.client.sendTextMessageSeenNotification(screen.chat!!.chatId, old.messageId)
        assertTrue(AppHost.idleUntil { c.messages(screen.chat).single().sendState == 3 })
        // two hours pass for the first message; a new one is not yet due
        c.chats.setMessage(c.messages(screen.chat).single().apply { time -= 7_200_000L })
        c.send(screen, "Новое")
        c.peer.await("text")
        c.back()
        // Leaving the chat drops only the old, read message; the one just sent is kept.
        assertEquals(listOf("Новое"), c.messages(c.chats.getChat(screen.chat!!.id)).map { it.message })
    }

    @Test
    fun j50_j52_notificationsUnlessMutedOpenTheChatList() {
        val (c, screen) = talking()
        c.menu(screen, R.id.chat_mute)
        val dialog = ShadowDialog.getLatestDialog() as FrameworkAlertDialog
        // Mutes the chat for an hour through the dialog's radio choice.
        c.findAll<RadioGroup>(dialog.window!!.decorView).single().check(R.id.notification_radio_mute_for_hour)
        c.dialogButton(FrameworkAlertDialog.BUTTON_POSITIVE)
        assertTrue(c.chats.getChat(screen.chat!!.id)!!.isShouldNotNotify())
        c.back()
        // Paused and stopped, the activity is in the background, where incoming texts would raise
        // notifications.
        c.controller.pause().stop()
        val notes = shadowOf(c.app.getSystemService(NotificationManager::class.java))
        val before = notes.allNotifications.size
        c.peer.client.sendTextMessage(screen.chat!!.chatId, "Тихо")
        assertTrue(AppHost.idleUntil { c.chats.getUnreadCount(screen.chat!!.id) == 1 })
        // A further wait lets any late notification be posted before the count is compared.
        AppHost.idleUntil(1) { false }
        assertEquals(before, notes.allNotifications.size)
        // unmuted: the next message is notified, and the notification opens the chat list
        c.chats.saveChat(c.chats.getChat(screen.chat!!.id)!!.apply { disableNotificationsUntil = -1 })
        c.peer.client.sendTextMessage(screen.chat!!.chatId, "Громко")
        assertTrue(AppHost.idleUntil { notes.allNotifications.size > before })
        // The notification whose text has "2", the second unread message, is the one taken.
        val note = notes.allNotifications.last { it.extras.getString("android.text")?.contains("2") == true }
        // Replays the notification's saved intent into the activity, as a tap would.
        c.controller.newIntent(shadowOf(note.contentIntent).savedIntent).start().resume()
        assertTrue(AppHost.idleUntil { c.shows<MainPagerFragment>() && c.fragment<MainPagerFragment>().view?.findViewById<ViewPager>(R.id.main_pager)?.currentItem == 2 })
        // a call not answered: the missed-calls notification opens the calls page
        c.controller.pause().stop()
        // The peer starts a call on this chat and stops it after waiting 3 with no answer, which
        // should leave a missed call.
        c.peer.client.sessionHandshakeStart(screen.chat!!.chatId, "DEFAULT_API_V2", "")
        AppHost.idleUntil(3) { false }
        c.peer.client.sessionStop(screen.chat!!.chatId)
        lateinit var missed: android.app.Notification
        // The missed-call notification is the one whose intent carries the "mis_calls" extra.
        assertTrue(AppHost.idleUntil { notes.allNotifications.firstOrNull { it.contentIntent != null && shadowOf(it.contentIntent).savedIntent.hasExtra("mis_calls") }?.also { missed = it } != null })
        c.controller.newIntent(shadowOf(missed.contentIntent).savedIntent).start().resume()
        // That intent opens the pager on page 1, the calls page.
        assertTrue(AppHost.idleUntil { c.shows<MainPagerFragment>() && c.fragment<MainPagerFragment>().view?.findViewById<ViewPager>(R.id.main_pager)?.currentItem == 1 })
    }

    @Test
    fun j51_historyFetchedOnAcceptingAndServedToAMember() {
        val c = start()
        c.peer.client.createChat("История", listOf(c.peer.user.login, c.me.login), false)
        val chatId = (c.peer.await("chatCreated")[1] as ru.teltanex.cphone.app.messages.Message).chatId
        val list = c.chatsTab()
        assertTrue(AppHost.idleUntil { c.listRows(list).any { "История" in it } })
        c.listRow(list, "История").performClick()
        val screen = c.chatScreen()
        c.chatRows(screen).first { it.itemView.findViewById<View>(R.id.invite_accept) != null }.itemView.findViewById<View>(R.id.invite_accept).performClick()
        // the member asked answers with its history, a zipped list of messages
        assertEquals(chatId, c.peer.await("historyRequest")[1])
        val zip = java.io.File(c.app.cacheDir, "peer-history.zip")
        // The history is one zip entry holding a Gson JSON ChatHistoryDto with one message from
        // the peer.
        java.util.zip.ZipOutputStream(zip.outputStream()).use {
            it.putNextEntry(java.util.zip.ZipEntry("h"))
            it.write(com.google.gson.Gson().toJson(com.bratabex.cphone.data.ChatHistoryDto(c.peer.user.login, listOf(
                com.bratabex.cphone.data.ChatMessageDto(c.peer.user.login, "h1", "До тебя", 1000L, "message")))).toByteArray())
        }
        // Sent as a file of type HISTORY, the zip is read by the app into the chat rather than
        // shown as an attachment.
        c.peer.client.sendFileMessage(chatId, com.bratabex.cphone.transport.FileSplitterImpl(android.net.Uri.fromFile(zip),
            c.app.contentResolver, zip.length(), zip.name, ru.teltanex.cphone.appclient.messages.DataType.HISTORY, "application/zip"))
        assertTrue(AppHost.idleUntil(30) { c.chatRows(screen).any { "До тебя" in AppHost.texts(it.itemView) } })
        // asked in turn, the app sends what it holds
        c.send(screen, "Моё")
        c.peer.await("text")
        c.peer.client.requestHistory(chatId)
        val header = c.peer.await("fileHeader")[3] as ru.teltanex.cphone.appclient.messages.NewApiFileHeaderPayload
        assertEquals(ru.teltanex.cphone.appclient.messages.DataType.HISTORY, header.dataType)
        // Awaits exactly partsCount "filePart" events; they are sorted by partIndex before joining
        // in case they arrive out of order.
        val parts = (0 until header.partsCount).map { c.peer.await("filePart")[3] as ru.teltanex.cphone.app.messages.FilePartPayload }
        val bytes = parts.sortedBy { it.partIndex }.flatMap { it.partContent.toList() }.toByteArray()
        // Only the first zip entry is read, and it must hold both the received and the app's own
        // messages.
        val json = java.util.zip.ZipInputStream(bytes.inputStream()).use { it.nextEntry; it.readBytes().toString(Charsets.UTF_8) }
        assertTrue(json, "Моё" in json && "До тебя" in json)
    }
}
