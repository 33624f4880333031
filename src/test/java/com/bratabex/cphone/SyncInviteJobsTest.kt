/*
 * Drives the running app through sync, public-key, invitation and lifecycle jobs. Each test
 * registers fresh users through AppHost and launches MainActivity under Robolectric. Helpers
 * imported from AccountJobsTest click, type and wait for fragments, while idleUntil polls
 * app.model, preferences or toasts until an asynchronous result shows up. withChat prepares the
 * shared starting state: a signed-in user with a chat made by a second, live Peer client.
 * AppHost.host() runs once for the class and AppHost.stop() after every test, so each test works
 * from its own launch.
 */
package com.bratabex.cphone

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import com.bratabex.cphone.AccountJobsTest.Companion.app
import com.bratabex.cphone.AccountJobsTest.Companion.await
import com.bratabex.cphone.AccountJobsTest.Companion.click
import com.bratabex.cphone.AccountJobsTest.Companion.newPhone
import com.bratabex.cphone.AccountJobsTest.Companion.ok
import com.bratabex.cphone.AccountJobsTest.Companion.type
import com.bratabex.cphone.AppHost.idleUntil
import com.bratabex.cphone.transport.publicKeys
import com.bratabex.cphone.ui.MainActivity
import com.bratabex.cphone.ui.acount.AccountsFragment
import com.bratabex.cphone.ui.main.MainPagerFragment
import com.bratabex.cphone.ui.registration.InviteFragment
import com.bratabex.cphone.ui.registration.InviteJournalFragment
import com.bratabex.cphone.utils.preferences
import com.google.android.material.navigation.NavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast

/** J10, J11 sync and public keys; J53-J55 invitations; J79 foreground/background reports. */
@RunWith(RobolectricTestRunner::class)
class SyncInviteJobsTest {
    companion object {
        @JvmStatic @BeforeClass fun host() = AppHost.host()
    }

    @After
    fun stop() = AppHost.stop()

    /** The app signed in as a new user with a chat that [peer] made with it, connected, on its tabs. */
    private fun withChat(): Pair<MainActivity, AppHost.Peer> {
        val me = AppHost.register()
        val peer = AppHost.Peer(AppHost.register())
        // The peer creates the chat before the app signs in, and waiting for its chatCreated event
        // means the chat already exists on the server side when the app first syncs.
        peer.client.createChat(listOf(me.login))
        peer.await("chatCreated")
        AppHost.signIn(me)
        val activity = AppHost.launch().get()
        activity.await<MainPagerFragment>()
        // Server-bound tests wait for netObserver to report state 3 before acting, and the
        // assertTrue fails the test if idleUntil gives up within 30.
        assertTrue(idleUntil(30) { app.model.netObserver.value?.state == 3 })
        return activity to peer
    }

    /**
     * Opens the developer settings through the options menu, as a tap would, and waits for the
     * AccountsFragment it shows. The sync and key buttons these tests press live on that screen.
     */
    private fun accounts(activity: MainActivity): AccountsFragment {
        activity.onOptionsItemSelected(RoboMenuItem(R.id.dev_settings))
        return activity.await()
    }

    @Test
    fun j10_syncTheAccountAndItsChatList() {
        val (activity, peer) = withChat()
        val prefs = activity.preferences()
        assertTrue(idleUntil(30) { prefs.getLong("lastSyncTime", 0) > 0 }) // the silent sync on connecting
        // The timestamp left by the automatic sync is the baseline, so only a strictly later value
        // proves that the button ran a second sync.
        val before = prefs.getLong("lastSyncTime", 0)
        accounts(activity).requireView().click(R.id.sync_account)
        assertTrue(idleUntil(40) { prefs.getLong("lastSyncTime", 0) > before })
        val me = app.model.activeAccount!!
        assertTrue(app.model.getAccount(me.id)!!.synced)
        assertEquals(1, app.chatModel.getChatsByOwner(me.login).size) // the chat the peer made
        peer.stop()
    }

    @Test
    fun j11_dropAndRefetchThePublicKeys() {
        val (activity, peer) = withChat()
        val f = accounts(activity)
        // The peer's key arrives asynchronously after connecting, so the test first waits for it.
        // Otherwise the drop below would have nothing to remove.
        assertTrue(idleUntil(30) { publicKeys[peer.user.login] != null })
        f.requireView().click(R.id.drop_public_keys)
        // The drop takes effect at once: the stored keys and the in-memory publicKeys map are both
        // empty right after the click, before any refetch.
        assertTrue(app.model.isPublicKeysEmpty())
        assertNull(publicKeys[peer.user.login])
        // the chat list's members bring the keys again
        assertTrue(idleUntil(40) { publicKeys[peer.user.login] != null && !app.model.isPublicKeysEmpty() })
        peer.stop()
    }

    @Test
    fun j53_j54_inviteByPhone_theJournal_emptyAndRegisteredPhonesRefused() {
        val me = AppHost.register()
        AppHost.signIn(me)
        val activity = AppHost.launch().get()
        assertTrue(idleUntil(30) { app.model.netObserver.value?.state == 3 })
        // the drawer's item opens the journal, whose button leads to the invitation screen
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.invitations, 0)
        activity.await<InviteJournalFragment>().requireView().click(R.id.invite_new)
        val v = activity.await<InviteFragment>().requireView()
        // Sending with the phone field still empty must be refused by setting an error on that
        // field.
        v.click(R.id.invite_send)
        assertNotNull(v.findViewById<EditText>(R.id.invite_phone).error) // empty phone
        // The user's own phone belongs to a registered account. The refusal comes back as a toast,
        // which is polled because the answer is asynchronous.
        v.type(R.id.invite_phone, me.phone)
        v.click(R.id.invite_send)
        assertTrue(idleUntil(20) { ShadowToast.showedToast(activity.getString(R.string.invite_user_exists)) })
        // A fresh number from newPhone, with the same +7 prefix the stored invitation's phone is
        // compared against, gives the one attempt that succeeds.
        val phone = "+7" + newPhone()
        v.type(R.id.invite_phone, phone)
        v.click(R.id.invite_send)
        // the invitation made goes to the journal, which sends its link at once
        val journal = activity.await<InviteJournalFragment>()
        // The journal shares the link by starting a chooser whose EXTRA_INTENT carries the text.
        // nextStartedActivity takes that chooser from Robolectric's record of started activities.
        val sent = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val link = sent.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(link, link.contains("/registration?code="))
        // single() also proves that the two refused attempts stored no invitation.
        val invitation = app.model.getInvitations().single()
        assertEquals(phone, invitation.phone)
        assertTrue(link.contains(invitation.code!!))
        val list = journal.requireView().findViewById<ListView>(R.id.invite_journal_list)
        assertEquals(1, list.adapter.count)
        // J54: a long press deletes an entry
        list.onItemLongClickListener.onItemLongClick(list, list.getChildAt(0), 0, 0)
        AccountJobsTest.shown { it.getButton(android.app.AlertDialog.BUTTON_POSITIVE)?.text?.toString() == activity.getString(R.string.delete) }!!.ok()
        // The invitation list is polled until empty rather than read once, because the deletion
        // lands after the dialog closes.
        assertTrue(idleUntil { app.model.getInvitations().isEmpty() })
    }

    @Test
    fun j55_shareTheAppLink() {
        AppHost.signIn(AppHost.register())
        val activity = AppHost.launch().get()
        // No connection wait precedes this, since the menu item only starts a chooser whose inner
        // SEND intent carries the link.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.create_invitation))
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("details?id=com.messenger.strim"))
    }

    @Test
    fun j79_foregroundAndBackgroundReported() {
        AppHost.signIn(AppHost.register())
        val controller = AppHost.launch()
        assertTrue(idleUntil(30) { app.model.netObserver.value?.state == 3 })
        assertFalse(app.model.isInBackground)
        // Taking the activity through pause, stop and destroy must set the model's background flag
        // and clear its activity reference. isInBackground is asserted false first so that the
        // change itself is observed.
        controller.pause().stop().destroy()
        assertTrue(app.model.isInBackground)
        assertNull(app.model.activity)
    }
}
