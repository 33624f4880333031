/*
 * Drives the PIN lock of MainActivity under Robolectric the way a user would. Each test launches
 * the activity through AppHost, opens drawer entries with menu, fills the blocking settings form
 * with settings, and types PINs into four fields with typePin. Results are read back from shared
 * preferences (pinCode, resetPinCode, autoBlockScreen and its timeout) and from whether the
 * lockScreen view is visible. The companion helpers are also used by MainJobsTest, and every test
 * ends with AppHost.stop.
 */
package com.bratabex.cphone

import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import com.bratabex.cphone.ui.MainActivity
import com.bratabex.cphone.ui.blocking.BlockingSettingsFragment
import com.bratabex.cphone.utils.preferences
import com.google.android.material.navigation.NavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** J12-J17: the PIN lock and its settings, as the user reaches them from the drawer. */
@RunWith(RobolectricTestRunner::class)
class LockJobsTest {
    companion object {
        /**
         * Runs once before any test of the class; every launch below depends on it.
         */
        @JvmStatic @BeforeClass fun host() = AppHost.host()

        /**
         * Selects a drawer item by passing it to onOptionsItemSelected instead of tapping the
         * drawer, then idles. The idle condition never holds, so the wait always runs its full
         * span and lets the fragment transaction settle.
         */
        fun menu(a: MainActivity, id: Int) {
            a.onOptionsItemSelected(a.findViewById<NavigationView>(R.id.nav_view).menu.findItem(id))
            AppHost.idleUntil(2) { false }
        }

        /** FileProvider keeps the storage roots of the first test in this JVM; each test has its own. */
        fun freshFileProvider() = androidx.core.content.FileProvider::class.java.getDeclaredField("sCache")
                .apply { isAccessible = true }.let { (it.get(null) as? HashMap<*, *>)?.clear() }

        /**
         * Presses a button on the most recent dialog, which must be an AlertDialog or the cast
         * throws; which is one of the DialogInterface.BUTTON_* constants.
         */
        fun clickDialog(which: Int) {
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
            AppHost.idleUntil(1) { false }
        }
    }

    @After
    fun stop() = AppHost.stop()

    /**
     * Idles after launch so the first screen is laid out before any view lookup.
     */
    private fun start(): ActivityController<MainActivity> = AppHost.launch().also { AppHost.idleUntil(2) { false } }

    /** Blocking settings from the drawer: PIN, reset code, auto-lock and its timeout; returns the fragment's view. */
    private fun settings(a: MainActivity, pin: String, reset: String = "", auto: Boolean = false, timeout: Int = 0): View {
        menu(a, R.id.blocking_setting)
        // single() fails the test unless the drawer entry opened exactly one
        // BlockingSettingsFragment.
        val v = a.supportFragmentManager.fragments.filterIsInstance<BlockingSettingsFragment>().single().requireView()
        v.findViewById<EditText>(R.id.blocking_pin).setText(pin)
        v.findViewById<EditText>(R.id.blocking_reset_pin).setText(reset)
        v.findViewById<Switch>(R.id.blocking_auto).isChecked = auto
        // timeout is a spinner position, not milliseconds. The tests below expect position 0 to
        // lock after only the grace period, position 1 after one minute, and position 2 after
        // 300000 ms.
        v.findViewById<Spinner>(R.id.blocking_timeout).setSelection(timeout)
        v.findViewById<View>(R.id.blocking_save).performClick()
        // A rejected save keeps the fragment open, so callers can read field errors from the
        // returned view.
        AppHost.idleUntil(2) { false }
        return v
    }

    /**
     * Fills the four single-digit fields in order; pin must have at least four characters or
     * pin[i] throws. Callers check the lock right after the fourth field is set, with no idle in
     * between.
     */
    private fun typePin(a: MainActivity, pin: String) =
            listOf(R.id.pin_one, R.id.pin_two, R.id.pin_three, R.id.pin_four).forEachIndexed { i, id ->
                a.findViewById<EditText>(id).setText(pin[i].toString())
            }

    /**
     * Anything other than VISIBLE, whether hidden or gone, counts as unlocked.
     */
    private fun locked(a: MainActivity) = a.findViewById<View>(R.id.lockScreen).visibility == View.VISIBLE

    @Test
    fun j16SettingsStorePinResetCodeAndTimeout_andRejectCodesNotOfFourDigits() {
        val a = start().get()
        // Both codes are too short. The PIN field gets the error first, and nothing is stored.
        val v = settings(a, "12", "9")
        assertEquals(a.getString(R.string.blocking_pin_error), v.findViewById<EditText>(R.id.blocking_pin).error)
        assertEquals("", a.preferences().getString("pinCode", ""))
        // Once the PIN is valid, the one-digit reset code still blocks the save, and the same
        // error string moves to its own field.
        v.findViewById<EditText>(R.id.blocking_pin).setText("1234")
        v.findViewById<View>(R.id.blocking_save).performClick()
        assertEquals(a.getString(R.string.blocking_pin_error), v.findViewById<EditText>(R.id.blocking_reset_pin).error)
        assertEquals("", a.preferences().getString("pinCode", ""))
        settings(a, "1234", "9876", true, 2)
        val p = a.preferences()
        assertEquals("1234", p.getString("pinCode", ""))
        assertEquals("9876", p.getString("resetPinCode", ""))
        assertTrue(p.getBoolean("autoBlockScreen", false))
        // Position 2 is stored as 300000 ms.
        assertEquals(300000L, p.getLong("autoBlockScreenTimeout", 0))
        // A successful save removes the settings fragment.
        assertTrue(a.supportFragmentManager.fragments.none { it is BlockingSettingsFragment })
    }

    @Test
    fun j15j12LockNowThenUnlockWithPin_wrongPinShowsError() {
        val a = start().get()
        menu(a, R.id.lock_screen)
        // Without a PIN, locking leads to the blocking settings
        assertFalse(locked(a))
        assertTrue(a.supportFragmentManager.fragments.any { it is BlockingSettingsFragment })
        // Only a PIN is given, and the empty reset code is accepted by the save.
        settings(a, "1234")
        menu(a, R.id.lock_screen)
        assertTrue(locked(a))
        // A wrong PIN keeps the lock and shows lock_error.
        typePin(a, "4321")
        assertTrue(locked(a))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.lock_error).visibility)
        typePin(a, "1234")
        assertFalse(locked(a))
        // A correct PIN also sets pinPassed.
        assertTrue(a.preferences().getBoolean("pinPassed", false))
    }

    @Test
    fun j15AutoLockOnlyAfterTheIdleTimeout() {
        val c = start()
        val a = c.get()
        settings(a, "1234", auto = true, timeout = 1)
        // An immediate pause and resume stays under the one-minute timeout, so nothing locks.
        c.pause().resume()
        assertFalse(locked(a))
        c.pause()
        // One minute and the grace of 300 ms have passed since the app was left
        a.preferences().edit().putLong("autoBlockAppClose", System.currentTimeMillis() - 60_400).apply()
        c.resume()
        assertTrue(locked(a))
        typePin(a, "1234")
        // At position 0 only the grace period is left, so the real 400 ms pause below is longer
        // than 300 ms and the resume locks.
        settings(a, "1234", auto = true, timeout = 0)
        c.pause()
        Thread.sleep(400)
        c.resume()
        assertTrue(locked(a))
    }

    @Test
    fun j13UnlockWithAccountPassword_thenOfferedToDropThePin() {
        val user = AppHost.register()
        AppHost.signIn(user)
        val a = start().get()
        // Signing in first makes the account password available for unlocking.
        settings(a, "1234", "5678")
        menu(a, R.id.lock_screen)
        // lock_forgot swaps the PIN pad for the password form.
        a.findViewById<View>(R.id.lock_forgot).performClick()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.password_layout).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.main_pin_view).visibility)
        val password = a.findViewById<EditText>(R.id.password_number)
        password.setText("wrong")
        a.findViewById<View>(R.id.password_enter).performClick()
        // A wrong password sets password_error on the field and keeps the lock.
        assertEquals(a.getString(R.string.password_error), password.error)
        assertTrue(locked(a))
        password.setText(user.password)
        a.findViewById<View>(R.id.password_enter).performClick()
        assertFalse(locked(a))
        // After the unlock, the PIN pad is shown again for the next lock.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.main_pin_view).visibility)
        // J17 from the lock: the dialog that follows drops the PIN
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        // Dropping the PIN stores an empty string instead of removing the key, so the null default
        // never comes back. The reset code key, by contrast, is removed.
        assertEquals("", a.preferences().getString("pinCode", null))
        assertNotNull(a.preferences().getString("pinCode", null))
        assertFalse(a.preferences().contains("resetPinCode"))
    }

    @Test
    fun j17RemovePinFromBlockingSettings() {
        val a = start().get()
        settings(a, "1234", "5678", true)
        menu(a, R.id.blocking_setting)
        // The fragment closed on save, so it is opened and looked up again.
        val v = a.supportFragmentManager.fragments.filterIsInstance<BlockingSettingsFragment>().single().requireView()
        v.findViewById<View>(R.id.blocking_drop_pin).performClick()
        // The negative answer keeps the PIN.
        clickDialog(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("1234", a.preferences().getString("pinCode", ""))
        v.findViewById<View>(R.id.blocking_drop_pin).performClick()
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        val p = a.preferences()
        assertEquals("", p.getString("pinCode", null))
        assertFalse(p.contains("resetPinCode"))
        // The true default shows that the key now holds false, so dropping the PIN also turns
        // auto-lock off.
        assertFalse(p.getBoolean("autoBlockScreen", true))
    }

    @Test
    fun j14ResetCodeWipesTheData_butThePinWinsWhenBothMatch() {
        val a = start().get()
        val am = a.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The PIN and reset code are equal, so typing 1234 unlocks as the PIN and leaves app data
        // alone.
        settings(a, "1234", "1234")
        menu(a, R.id.lock_screen)
        typePin(a, "1234")
        assertFalse(locked(a))
        assertFalse(shadowOf(am).isApplicationUserDataCleared)
        settings(a, "1234", "9999")
        menu(a, R.id.lock_screen)
        // A distinct reset code unlocks, clears the application's user data through
        // ActivityManager, and leaves no pinCode key at all.
        typePin(a, "9999")
        assertFalse(locked(a))
        assertFalse(a.preferences().contains("pinCode"))
        assertTrue(shadowOf(am).isApplicationUserDataCleared)
    }
}
