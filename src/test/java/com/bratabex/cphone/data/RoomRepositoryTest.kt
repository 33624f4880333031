/*
 * Exercises RoomRepository against the SQLite that Robolectric provides, with a new repository per
 * test created from the runtime application in setUp. Each test stores entities through the
 * setters and reads them back through the queries. The areas covered are accounts with
 * CPhoneSettings' active id, contact filtering, chat members, message order, unread counts,
 * send-state protection, auto-delete, last calls, keys and invitations. The upgrade test first
 * writes three databases in older schemas with raw SQL, then builds a new repository on those
 * files. The private helpers fill only the fields the queries depend on.
 */
package com.bratabex.cphone.data

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import com.bratabex.cphone.common.EMPTY_NUMBER
import com.bratabex.cphone.entity.CPAccount
import com.bratabex.cphone.entity.CPChat
import com.bratabex.cphone.entity.CPChatMessage
import com.bratabex.cphone.entity.CPContact
import com.bratabex.cphone.entity.CPInvitation
import com.bratabex.cphone.entity.CPLastCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment

/**
 * The repository over real SQLite, built as CPAppModule.provideRepository builds it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RoomRepositoryTest {
    private lateinit var app: Application
    private lateinit var repository: RoomRepository

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        // Robolectric gives each test a fresh application, so every test starts with an empty
        // database directory.
        repository = RoomRepository(app)
    }

    @Test
    fun accountBecomesTheActiveOne() {
        val settings = CPhoneSettings(app)
        val account = CPAccount().apply { name = "Анна"; login = "1001@xxx"; password = "secret"; synced = true }
        // setAccount returns the new row id and also writes it into the account object, which is
        // what the equality check on the next line relies on.
        val id = repository.setAccount(account)
        assertEquals(id, account.id)
        // Storing an account does not make it active; only setActiveAccount does that.
        assertFalse(settings.isActiveAccount())

        settings.setActiveAccount(id)
        // The account read back under the active id equals the one saved, so the fields compared
        // by CPAccount's equals survive the round trip.
        assertEquals(account, repository.getAccount(settings.activeAccount))
        assertTrue(repository.hasAccount("1001@xxx"))
        assertFalse(repository.hasAccount("1002@xxx"))

        // Deleting the row leaves the settings alone, so the active id is reset separately and
        // both then read null.
        repository.deleteAccount(id)
        settings.setActiveAccount(null)
        assertNull(repository.getAccount(id))
        assertNull(settings.activeAccount)
    }

    @Test
    fun userContactsMatchTheFilter() {
        contact("Борис", "Петров", "1002@xxx", "+7 900 200", true)
        contact("Анна", "Иванова", "1001@xxx", "+7 900 100", true)
        contact("Антон", null, "1003@xxx", "+7 900 300", false)

        // Only contacts flagged as user contacts are listed, sorted by name. The third contact is
        // therefore absent, and the result order differs from the insertion order.
        assertEquals(listOf("Анна", "Борис"), repository.getUserContacts(null).map { it.name })
        // The filter matches part of the surname here and part of the phone on the next line.
        // There, "900 1" matches "+7 900 100" but not "+7 900 200", so the space inside the
        // pattern is matched literally.
        assertEquals(listOf("Борис"), repository.getUserContacts("Петр").map { it.name })
        assertEquals(listOf("Анна"), repository.getUserContacts("900 1").map { it.name })
        // A number given without its part after @ still finds the contact, and the lookup also
        // reaches contacts that are not user contacts.
        assertEquals("Антон", repository.getContactByNumber("1003")?.name)

        // The contact found by its full number is deleted, after which the short lookup misses and
        // two rows remain.
        repository.deleteContact(repository.getContactByNumber("1003@xxx"))
        assertNull(repository.getContactByNumber("1003"))
        assertEquals(2, repository.countContacts())
    }

    @Test
    fun groupChatKeepsItsMembers() {
        // The group has members and no toNumber, while the private chat has a toNumber and no
        // members. isGroupChat is asserted only for the group.
        val group = CPChat().apply { owner = OWNER; chatId = "g1"; preferredChatName = "Друзья"; addMembers(PEER, "1003@xxx") }
        val id = repository.setChat(group)
        val single = CPChat().apply { owner = OWNER; chatId = "p1"; toNumber = PEER; preferredChatName = "1002" }
        repository.setChat(single)

        val stored = repository.getChat(id)!!
        assertEquals(group, stored)
        assertTrue(stored.isGroupChat)
        // actualMembers keeps the members in the order added, while allMembers appends the owner
        // at the end.
        assertEquals(listOf(PEER, "1003@xxx"), stored.actualMembers)
        assertEquals(listOf(PEER, "1003@xxx", OWNER), stored.allMembers)
        // getChatBy finds the private chat by owner and toNumber, not the group that also lists
        // the peer among its members.
        assertEquals(single, repository.getChatBy(OWNER, PEER))
        // A chat without an owner must make setChat throw, and any Exception is accepted. fail
        // throws an AssertionError, which is not an Exception, so the empty catch cannot swallow
        // it.
        try {
            repository.setChat(CPChat())
            fail("a chat without an owner is stored")
        } catch (e: Exception) {
        }
    }

    @Test
    fun chatMessagesCountReadAndExpire() {
        val cId = repository.setChat(CPChat().apply { owner = OWNER; chatId = "c1"; toNumber = PEER })!!
        val now = System.currentTimeMillis()
        // The helper stores each message as it is created, at 3 days, 1 second and 2 days before
        // now. The third is then stored a second time after its sendState is set to 2.
        val old = message(cId, 1, now - 3 * DAY)
        val fresh = message(cId, 1, now - 1000)
        val sent = message(cId, 3, now - 2 * DAY).apply { sendState = 2 }
        repository.setMessage(sent)

        // Messages come back in the order they were stored, not by time: the 2-day-old one comes
        // last although it is older than the fresh one.
        assertEquals(listOf(old.id, fresh.id, sent.id), repository.getMessages(cId).map { it.id })
        // lastMessage and getLastRealMessage both give the fresh message, not the last row stored,
        // which is of type 3 and older.
        assertEquals(fresh.id, repository.getChat(cId)?.lastMessage)
        assertEquals(fresh.id, repository.getLastRealMessage(cId)?.id)
        // Both type-1 messages count as unread and the type-3 one does not. The count of 2 is the
        // same whether asked for by chat id or by owner, since the owner has only this chat.
        assertEquals(2, repository.getUnreadCount(cId))
        assertEquals(2, repository.getUnreadCount(OWNER))

        repository.setRead(cId)
        assertEquals(0, repository.getUnreadCount(cId))
        // a late copy of an outgoing message does not roll its state back
        repository.setMessage(CPChatMessage().apply { id = sent.id; chatId = cId; type = 3; time = sent.time; sendState = 1 })
        assertEquals(2, repository.getMessage(sent.id)?.sendState)

        // With no autoDeleteMessageDelay set, no message is due for deletion.
        assertTrue(repository.getAutoDeleteChatMessages(cId).isEmpty())
        // With a one-day delay, the messages 3 days and 2 days old are due, and the one a second
        // old is kept.
        repository.setChat(repository.getChat(cId)!!.apply { autoDeleteMessageDelay = DAY })
        assertEquals(listOf(old.id, sent.id), repository.getAutoDeleteChatMessages(cId).map { it.id })
    }

    @Test
    fun missedCallsCountUntilChecked() {
        call(OWNER, PEER, false, 1000)
        call(OWNER, "1003@xxx", true, 2000)
        call("1009@xxx", PEER, false, 3000)
        call(EMPTY_NUMBER, "1004@xxx", false, 4000)

        // The OWNER list also includes the call whose owner is EMPTY_NUMBER, ordered newest first
        // by time (4000, 2000, 1000). It leaves out the call owned by another number. The missed
        // count covers only OWNER's own unchecked incoming call.
        assertEquals(listOf("1004@xxx", "1003@xxx", PEER), repository.getLastCalls(OWNER).map { it.number })
        assertEquals(1, repository.getMissedCallsCount(OWNER))
        // getLastCall also filters on direction: the incoming call at 1000 is found, and there is
        // no outgoing call to PEER.
        assertEquals(1000L, repository.getLastCall(OWNER, PEER, false)?.time)
        assertNull(repository.getLastCall(OWNER, PEER, true))

        // setCallsChecked takes no owner, and afterwards OWNER's missed count is 0.
        repository.setCallsChecked()
        assertEquals(0, repository.getMissedCallsCount(OWNER))
        // removeLastCalls is given the list just read, so every call it listed is removed.
        repository.removeLastCalls(repository.getLastCalls(OWNER))
        assertTrue(repository.getLastCalls(OWNER).isEmpty())
    }

    @Test
    fun keysAreKeptPerUser() {
        assertTrue(repository.isEmpty())
        // setPublicKeys takes user-key pairs, and getPublicKeys returns one entry per user.
        repository.setPublicKeys(listOf(OWNER to "pub1", PEER to "pub2"))
        assertFalse(repository.isEmpty())
        assertEquals(mapOf(OWNER to "pub1", PEER to "pub2"), repository.getPublicKeys().associate { it.user to it.key })

        repository.setPrivateKey(OWNER, "priv1")
        val key = repository.getPrivateKey(OWNER)!!
        assertEquals("priv1", key.key)
        // Reading the key again gives the same timeStamp, so the stamp is stored when
        // setPrivateKey runs, not produced on each read.
        assertEquals(key.timeStamp, repository.getPrivateKey(OWNER)?.timeStamp)
        assertNull(repository.getPrivateKey(PEER))

        // deletePrivateKey takes the object read back. With only one private key stored, the list
        // is then empty.
        repository.deletePrivateKey(key)
        assertTrue(repository.getPrivateKeys().isEmpty())
        repository.clearPublicKeys()
        assertTrue(repository.isEmpty())
    }

    @Test
    fun invitationKeepsItsState() {
        val invitation = CPInvitation().apply {
            firstName = "Вера"; code = "c0de"; number = "1005@xxx"; expireDate = 5000L; created = 1000L
            status = INVIRE_STATE_SEND
        }
        // Storing the same object twice must update its row. single() finds one invitation, whose
        // id matches the object's and which carries the new status and repeat flag.
        repository.setInvitation(invitation)
        invitation.status = INVIRE_STATE_REGISTRED
        invitation.repeat = true
        repository.setInvitation(invitation)

        val stored = repository.getInvitations().single()
        assertEquals(listOf<Any?>(invitation.id, "c0de", 5000L, INVIRE_STATE_REGISTRED, true),
                listOf(stored.id, stored.code, stored.expireDate, stored.status, stored.repeat))
        repository.deleteInvitation(stored)
        assertTrue(repository.getInvitations().isEmpty())
    }

    @Test
    fun oldDatabasesUpgradeKeepingTheirData() {
        // Each old() call creates a database file under its name with the given schema version,
        // inserts one row and closes the file. The repository built below must then open these
        // existing files and keep those rows.
        old(DB_NAME, 43,
                "CREATE TABLE CPAccount (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, password TEXT, login TEXT)",
                "CREATE TABLE CPContact (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, surname TEXT, number TEXT, description TEXT)",
                "CREATE TABLE CPChat (_id INTEGER PRIMARY KEY AUTOINCREMENT, chatId TEXT, owner TEXT, toNumber TEXT, preferredChatName TEXT, chatName TEXT, originator TEXT)",
                "CREATE TABLE CPChatMessage (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER NOT NULL, chatId INTEGER, message TEXT, type INTEGER NOT NULL, originator TEXT, size INTEGER NOT NULL, isSendOrRead INTEGER NOT NULL, tmpPath TEXT, sendState INTEGER NOT NULL)",
                "CREATE TABLE CPLastCall (_id INTEGER PRIMARY KEY AUTOINCREMENT)")
                .insertAndClose("CPAccount", "name" to "Анна", "login" to OWNER)
        old(PHONE_DB_NAME, 3,
                "CREATE TABLE CPLastCall (_id INTEGER PRIMARY KEY AUTOINCREMENT, local TEXT, remote TEXT, time INTEGER NOT NULL, count INTEGER NOT NULL, type INTEGER NOT NULL, callOk INTEGER NOT NULL)")
                .insertAndClose("CPLastCall", "local" to OWNER, "remote" to PEER, "time" to 1000, "count" to 1, "type" to 0, "callOk" to 0)
        old(KEYS_DB_NAME, 3,
                "CREATE TABLE PrivateKey (_id INTEGER PRIMARY KEY AUTOINCREMENT, userPublicKey TEXT NOT NULL, key TEXT NOT NULL, timeStamp INTEGER NOT NULL)",
                "CREATE TABLE PublicKey (_id INTEGER PRIMARY KEY AUTOINCREMENT, user TEXT NOT NULL, key TEXT NOT NULL)")
                .insertAndClose("PublicKey", "user" to PEER, "key" to "pub2")

        // The new repository opens the files left above, and the assertions read the old rows
        // through its current queries.
        repository = RoomRepository(app)
        assertEquals(OWNER, repository.getAccounts().single().login)
        assertEquals(1, repository.getMissedCallsCount(OWNER))
        assertEquals(PEER, repository.getPublicKeys().single().user)
        // None of the old schemas has an invitation table, so storing and reading one shows that
        // invitation storage works on the opened files.
        repository.setInvitation(CPInvitation())
        assertEquals(1, repository.getInvitations().size)
    }

    /** A database file as an older version of the app left it. */
    private fun old(name: String, version: Int, vararg create: String): SQLiteDatabase {
        // The databases directory may not exist yet in a fresh application, and
        // openOrCreateDatabase does not create missing parent directories.
        app.getDatabasePath(name).parentFile?.mkdirs()
        return SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(name), null).apply {
            create.forEach { execSQL(it) }
            // Setting version writes the database's user_version, which is the number compared
            // against the current schema when the file is opened later.
            this.version = version
        }
    }

    private fun SQLiteDatabase.insertAndClose(table: String, vararg row: Pair<String, Any>) {
        // Values are bound as arguments with one ? per column, so ("user", PEER), ("key", "pub2")
        // becomes INSERT INTO PublicKey (user, key) VALUES (?, ?).
        execSQL("INSERT INTO $table (${row.joinToString { it.first }}) VALUES (${row.joinToString { "?" }})",
                row.map { it.second }.toTypedArray())
        close()
    }

    private fun contact(name: String, surname: String?, number: String, phone: String, userContact: Boolean) =
            repository.setContact(CPContact().also {
                it.name = name; it.surname = surname; it.number = number; it.phone = phone; it.isUserContact = userContact
            })

    /**
     * messageId is built from the time, so messages in one test get distinct ids as long as their
     * times differ.
     */
    private fun message(chatId: Long, type: Int, time: Long) = CPChatMessage().also {
        it.chatId = chatId; it.type = type; it.time = time; it.messageId = "m$time"; it.message = "text"
        repository.setMessage(it)
    }

    private fun call(owner: String, number: String, outgoing: Boolean, time: Long) = repository.setLastCall(CPLastCall().also {
        // isChecked copies isOutgoing, so only incoming calls start unchecked and can count as
        // missed.
        it.owner = owner; it.number = number; it.isOutgoing = outgoing; it.isChecked = outgoing; it.time = time
    })

    companion object {
        const val OWNER = "1001@xxx"
        const val PEER = "1002@xxx"
        // One day in milliseconds: 24 × 60 × 60 × 1000.
        const val DAY = 86_400_000L
    }
}
