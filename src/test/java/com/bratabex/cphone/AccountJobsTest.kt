/*
 * Robolectric tests that take MainActivity through first start, registration, login and the
 * account screens, using users created through AppHost, and then check the app's model. The
 * companion holds the shared helpers. `await` polls until a fragment of the wanted type is the
 * resumed one in the container. The view extensions type into widgets and click them. The dialog
 * helpers pick a shown AlertDialog by a view it contains. Each test builds its users, launches or
 * builds the activity, acts on views and waits with idleUntil. AppHost.host runs once before the
 * class and AppHost.stop runs after every test.
 */
package com.bratabex.cphone

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bratabex.cphone.AppHost.idleUntil
import com.bratabex.cphone.ui.MainActivity
import com.bratabex.cphone.ui.Navigator
import com.bratabex.cphone.ui.acount.AccountSettingsFragment
import com.bratabex.cphone.ui.acount.AccountsFragment
import com.bratabex.cphone.ui.main.MainPagerFragment
import com.bratabex.cphone.ui.registration.LoginFragment
import com.bratabex.cphone.ui.registration.RegistrationFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import com.bratabex.cphone.transport.importPrivateKey
import java.util.concurrent.ThreadLocalRandom

/** J1-J9: first run, registration, login, connection, accounts. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    companion object {
        /**
         * Runs once before any test of the class; JvmStatic is needed because JUnit's BeforeClass
         * only accepts static methods.
         */
        @JvmStatic @BeforeClass fun host() = AppHost.host()

        /**
         * A getter, so the application is fetched on each access; the cast throws if the running
         * application is not CPhoneApp.
         */
        val app get() = RuntimeEnvironment.getApplication() as CPhoneApp

        /**
         * Null while no fragment sits in fragment_container, so callers compare it by type instead
         * of assuming one.
         */
        fun MainActivity.top(): Fragment? = supportFragmentManager.findFragmentById(R.id.fragment_container)

        /**
         * Reified T keeps the type at runtime, so the is-check and the simple name in the failure
         * message both work.
         */
        inline fun <reified T : Fragment> MainActivity.await(): T {
            // Being on top is not enough: the fragment must also be resumed, so that the callers'
            // requireView finds a created view.
            assertTrue("no ${T::class.simpleName}", idleUntil { top() is T && top()!!.isResumed })
            return top() as T
        }

        fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
        /**
         * performClick returns false when the view has no click listener, so a click that nothing
         * handles fails the test here.
         */
        fun View.click(id: Int) = assertTrue(findViewById<View>(id).performClick())
        fun latestDialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()
        /** The last dialog shown that [match]es (other dialogs, such as the update offer, may come after it). */
        fun shown(match: (AlertDialog) -> Boolean): AlertDialog? =
                org.robolectric.shadows.ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing && match(it) }
        /**
         * The phone confirmation is the shown dialog holding id_phone; the `!!` fails the test
         * when none is showing, and ok presses its positive button.
         */
        fun confirmPhone() = shown { it.findViewById<View>(R.id.id_phone) != null }!!.ok()
        /**
         * Null while no dialog with txtMessage is showing, so callers poll it until the expected
         * text appears.
         */
        fun errorText(): String? = shown { it.findViewById<View>(R.id.txtMessage) != null }?.findViewById<TextView>(R.id.txtMessage)?.text?.toString()
        fun AlertDialog.ok() = getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        /**
         * importPrivateKey reports through its callback, whose argument is stored in done; only a
         * true report ends the wait, and a false report or none leaves the assertion failing.
         */
        fun importKey(user: AppHost.User) {
            var done = false
            importPrivateKey(app, user.login, user.privateKey) { done = it }
            assertTrue(idleUntil { done })
        }
        /**
         * A ten-digit number: "9" followed by 100000000 plus 0..899999998, giving
         * 100000000..999999998, so each call gives a random fresh phone for a new registration.
         */
        fun newPhone() = "9" + (100_000_000 + ThreadLocalRandom.current().nextInt(899_999_999))
    }

    /**
     * Runs after every test, a failed one included.
     */
    @After
    fun stop() = AppHost.stop()

    @Test
    fun j01_theTabsReopenOnThePageLeftLast() {
        // With a signed-in account the launch reaches the main pager; j03 launches without one and
        // gets RegistrationFragment.
        AppHost.signIn(AppHost.register())
        val first = AppHost.launch()
        var activity = first.get()
        val pager = activity.await<MainPagerFragment>().requireView().findViewById<ViewPager>(R.id.main_pager)
        assertEquals(0, pager.currentItem) // the first start shows the contacts
        // Leaves the pager on the second page; pause, stop and destroy then run the whole teardown
        // before a new activity is launched, and the new one must come back to page 1.
        pager.currentItem = 1
        first.pause().stop().destroy()
        activity = AppHost.launch().get()
        assertEquals(1, activity.await<MainPagerFragment>().requireView().findViewById<ViewPager>(R.id.main_pager).currentItem)
    }

    /** Fills the registration form, confirms the phone and waits for the code panel. */
    private fun orderCode(f: RegistrationFragment, digits: String) {
        val v = f.requireView()
        v.type(R.id.registration_enter_first_name, "Иван")
        v.type(R.id.enter_country_code, "+7")
        v.type(R.id.enter_phone, digits)
        // The next button first asks for the phone to be confirmed in a dialog; the code panel
        // appears only after that confirmation.
        v.click(R.id.registration_next)
        confirmPhone()
        assertTrue(idleUntil { v.findViewById<View>(R.id.registration_check_phone_layout).visibility == View.VISIBLE })
    }

    private fun typeCode(f: RegistrationFragment, code: String) {
        // Each pin field gets one character of code, so code must have at least four characters or
        // substring throws.
        with(f.phoneHelper) { listOf(pinOne, pinTwo, pinThree, pinFour).forEachIndexed { i, e -> e.setText(code.substring(i, i + 1)) } }
        // Checked before the click, so a button left disabled by unfilled pins is reported here
        // rather than as a failed performClick.
        assertTrue(f.requireView().findViewById<View>(R.id.registration_next).isEnabled)
        f.requireView().click(R.id.registration_next)
    }

    @Test
    fun j03_registerWithPhone_anEmptyNameAndAWrongCodeAreRefused() {
        val activity = AppHost.launch().get()
        val f = activity.await<RegistrationFragment>()
        // Clicked with every field empty; the first-name field must then carry an error.
        f.requireView().click(R.id.registration_next)
        assertNotNull(f.requireView().findViewById<EditText>(R.id.registration_enter_first_name).error)

        val digits = newPhone()
        orderCode(f, digits)
        val code = AppHost.verifyCode("+7$digits")
        // Picks a code sure to differ from the real one: 2222 when the server's code is 1111,
        // otherwise 1111.
        typeCode(f, if (code == "1111") "2222" else "1111")
        assertTrue(idleUntil { errorText() == activity.getString(R.string.registration_invalid_verify_code) })
        // A refused code leaves no account active.
        assertNull(app.model.activeAccount)
        shown { it.findViewById<View>(R.id.txtMessage) != null }!!.ok() // back to the form, the next code ordered anew
        assertTrue(idleUntil { f.requireView().findViewById<View>(R.id.registration_input_layout).visibility == View.VISIBLE })
        // The same digits again: the failed attempt does not use up the number, and a new code is
        // ordered and read from AppHost.
        orderCode(f, digits)
        typeCode(f, AppHost.verifyCode("+7$digits"))
        activity.await<MainPagerFragment>()
        val account = app.model.activeAccount!!
        assertEquals("+7$digits", account.phone)
        assertEquals("Иван", account.name)
        assertTrue(idleUntil(30) { app.model.netObserver.value?.state == 3 }) // the stored login and password connect
    }

    @Test
    fun j02_registerFromAnInvitationLink() {
        val inviter = AppHost.Peer(AppHost.register())
        val phone = "+7" + newPhone()
        inviter.client.sendUserInvitation("Пётр", "Петров", phone)
        // The invitation event holds the code at index 1; it becomes the code query parameter of
        // the link.
        val code = inviter.await("invitation")[1] as String
        inviter.stop()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://chat.example/registration?code=$code"))
        // setup drives the activity up to resumed with the VIEW intent, as when a link opens it.
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val f = activity.await<RegistrationFragment>()
        val v = f.requireView()
        // the invitation's data fill the form
        assertTrue(idleUntil { v.findViewById<EditText>(R.id.registration_enter_first_name).text.toString() == "Пётр" })
        assertTrue(v.findViewById<View>(R.id.registration_next).isEnabled)
        v.click(R.id.registration_next)
        confirmPhone()
        assertTrue(idleUntil { v.findViewById<View>(R.id.registration_check_phone_layout).visibility == View.VISIBLE })
        // the phone as the form holds it, in the invitation's mask
        val sent = "+7" + v.findViewById<EditText>(R.id.enter_phone).text.toString().replace("-", "")
        // sent still holds any closing bracket of the mask, and it is with that form that the
        // verification code is fetched and the account phone compared; only with the brackets
        // dropped as well must it equal the invited number.
        assertEquals(phone, sent.replace(")", ""))
        typeCode(f, AppHost.verifyCode(sent))
        activity.await<MainPagerFragment>()
        // The account stores the phone exactly as the masked form sent it.
        assertEquals(sent, app.model.activeAccount!!.phone)
        assertTrue(idleUntil(30) { app.model.netObserver.value?.state == 3 })
    }

    @Test
    fun j02_anUnknownInvitationCodeIsReported() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://chat.example/registration?code=unknown"))
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val v = activity.await<RegistrationFragment>().requireView()
        val error = activity.getString(R.string.error_go_link)
        // Checks that the message starts with the error_go_link text, so trailing detail is
        // allowed; shown searches every shown AlertDialog, so a later dialog does not hide this
        // one.
        assertTrue(idleUntil { shown { org.robolectric.Shadows.shadowOf(it).message?.toString()?.startsWith(error) == true } != null })
        v.type(R.id.enter_country_code, "") // an emptied country code field is taken
        assertFalse(v.findViewById<View>(R.id.registration_next).isEnabled)
    }

    @Test
    fun j04_j05_logInWithLoginAndPassword_theConnectionStateShows_aWrongPasswordDoesNotConnect() {
        val user = AppHost.register()
        // an account stored before, with its key, whose password has changed since
        importKey(user)
        // The stored account has the right login but the password "old", so a later correct login
        // must update this entry rather than add one, as the size check below expects.
        app.model.addAccount(com.bratabex.cphone.entity.CPAccount().apply { name = "Старый"; login = user.login; password = "old" })
        val activity = AppHost.launch().get()
        Navigator.toLoginScreen(activity)
        val v = activity.await<LoginFragment>().requireView() // with an account it stays
        v.type(R.id.login_enter_login, user.login)
        assertFalse(v.findViewById<View>(R.id.login_enter).isEnabled) // empty password
        v.type(R.id.login_enter_password, "wrong")
        v.click(R.id.login_enter)
        // The account turns active at once on the click, before any server answer; the refusal
        // arrives later as a toast.
        assertEquals(user.login, app.model.activeAccount?.login)
        assertTrue(idleUntil(30) { ShadowToast.showedToast("Логин или пароль не корректны") })
        assertEquals(0, app.model.netObserver.value?.state)
        v.type(R.id.login_enter_password, user.password)
        v.click(R.id.login_enter)
        assertEquals(1, app.model.accounts.size) // the same account, its password mended
        assertTrue(idleUntil(30) { app.model.netObserver.value?.state == 3 })
        // Once connected, the net_level icon must be tinted with active_net_color through a
        // PorterDuffColorFilter.
        assertEquals(activity.getColor(R.color.active_net_color), shadowColor(activity))
    }

    /**
     * Null when the icon has no color filter or a filter of another kind, which makes the color
     * assertion fail.
     */
    private fun shadowColor(activity: MainActivity): Int? =
            (activity.findViewById<android.widget.ImageView>(R.id.net_level).colorFilter as? android.graphics.PorterDuffColorFilter)
                    ?.let { org.robolectric.Shadows.shadowOf(it).color }

    private fun openAccounts(activity: MainActivity): AccountsFragment {
        // The dev_settings item is passed to onOptionsItemSelected as a RoboMenuItem, so no menu
        // has to be opened.
        activity.onOptionsItemSelected(org.robolectric.fakes.RoboMenuItem(R.id.dev_settings))
        return activity.await()
    }

    private fun rows(f: AccountsFragment): RecyclerView = f.requireView().findViewById<RecyclerView>(R.id.contacts_list).also {
        // Waits until one child per stored account is laid out, so view holders can be looked up
        // by position afterwards.
        assertTrue(idleUntil { it.childCount == app.model.accounts.size })
    }

    @Test
    fun j06_j07_addAnAccountWithTheSaveButton_editIt_anEmptyNameIsRefused() {
        AppHost.signIn(AppHost.register())
        val activity = AppHost.launch().get()
        openAccounts(activity).requireView().click(R.id.add_account)
        var s = activity.await<AccountSettingsFragment>()
        // The default switch on the empty new form stores nothing; Save makes the account active
        val first = app.model.activeAccount!!.login
        s.requireView().click(R.id.edit_account_default_account)
        assertEquals(listOf(first), app.model.accounts.map { it.login })
        assertEquals(first, app.model.activeAccount?.login)
        s.requireView().type(R.id.edit_account_enter_password, "secret")
        s.requireView().type(R.id.edit_account_enter_phone, "+79001234567")
        s.requireView().type(R.id.edit_account_enter_login, "2000@xxx")
        s.requireView().click(R.id.edit_account_save)
        // Save with no first name sets an error on that field and adds no account, as the size
        // check confirms.
        assertNotNull(s.requireView().findViewById<EditText>(R.id.edit_account_enter_first_name).error)
        assertEquals(1, app.model.accounts.size)
        s.requireView().type(R.id.edit_account_enter_first_name, "Второй")
        s.requireView().click(R.id.edit_account_save)
        val added = app.model.accounts.single { it.login == "2000@xxx" }
        assertEquals("Второй", added.name)
        // Activation follows the save asynchronously, so it is polled, and accounts are compared
        // by id.
        assertTrue(idleUntil { app.model.activeAccount?.id == added.id })
        activity.await<AccountsFragment>()
        // J7: the drawer's account settings edit the active account
        activity.onOptionsItemSelected(org.robolectric.fakes.RoboMenuItem(R.id.account_setting))
        s = activity.await()
        s.requireView().type(R.id.edit_account_enter_last_name, "Новый")
        s.requireView().click(R.id.edit_account_save)
        // The surname is read back through getAccount by the active id, so the stored entry
        // changed; the count staying at 2 shows that editing added nothing.
        assertEquals("Новый", app.model.getAccount(app.model.activeAccount!!.id)!!.surname)
        assertEquals(2, app.model.accounts.size)
    }

    @Test
    fun j08_j09_switchDeactivateAndDeleteAccounts() {
        AppHost.signIn(AppHost.register())
        val second = AppHost.register()
        importKey(second)
        // addAccount returns the new id, used below to find this account's row; the key is
        // imported first, as for an account stored earlier.
        val secondId = app.model.addAccount(com.bratabex.cphone.entity.CPAccount().apply {
            name = "Второй"; login = second.login; password = second.password; phone = second.phone
        })
        val activity = AppHost.launch().get()
        val f = openAccounts(activity)
        val list = rows(f)
        // A holder exists only for a laid-out row, so rows is called beforehand to wait for the
        // layout.
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
        // The position in model.accounts is used as the adapter position of the row.
        val i = app.model.accounts.indexOfFirst { it.id == secondId }
        row(i).findViewById<Switch>(R.id.enabled).performClick() // switch to the second account
        assertEquals(second.login, app.model.activeAccount?.login)
        assertTrue(idleUntil(30) { app.model.netObserver.value?.state == 3 })
        // Waits again for one row per account before the holders are looked up anew after the
        // switch.
        rows(f)
        row(i).findViewById<Switch>(R.id.enabled).performClick() // deactivate it
        // Clicking the switch of the active account leaves no account active at all.
        assertNull(app.model.activeAccount)
        row(i).findViewById<View>(R.id.delete).performClick()
        // The delete confirmation is found by its positive button text, since other dialogs may be
        // showing too.
        shown { it.getButton(AlertDialog.BUTTON_POSITIVE)?.text?.toString() == activity.getString(R.string.delete) }!!.ok()
        // Only the first account remains; it is checked by name, as its id is not kept here.
        assertTrue(idleUntil { app.model.accounts.map { it.name } == listOf("Тест") })
    }
}
