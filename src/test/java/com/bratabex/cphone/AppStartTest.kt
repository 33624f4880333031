/*
 * Checks that a launch with no account shows registration, and that a launch with a signed-in
 * account opens the tabs and reaches network state 3. Each test uses AppHost to launch and wait,
 * and AppHost.stop after each test ends the services and transport it started.
 */
package com.bratabex.cphone

import com.bratabex.cphone.ui.main.MainPagerFragment
import com.bratabex.cphone.ui.registration.RegistrationFragment
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app starts from its manifest as Android starts it. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class AppStartTest {
    companion object {
        @JvmStatic @BeforeClass fun host() = AppHost.host()
    }

    @After
    fun stop() = AppHost.stop()

    @Test
    fun firstRunShowsRegistration() {
        val activity = AppHost.launch().get()
        // Any fragment in the manager counts here, not only the one on top.
        assertTrue(AppHost.idleUntil { activity.supportFragmentManager.fragments.any { it is RegistrationFragment } })
    }

    @Test
    fun withAnAccountTheTabsOpenAndTheConnectionComesUp() {
        AppHost.signIn(AppHost.register())
        val activity = AppHost.launch().get()
        assertTrue(AppHost.idleUntil { activity.supportFragmentManager.fragments.any { it is MainPagerFragment } })
        val model = (RuntimeEnvironment.getApplication() as CPhoneApp).model
        // Connecting can take longer than idleUntil's default, so this wait allows 30 seconds.
        assertTrue(AppHost.idleUntil(30) { model.netObserver.value?.state == 3 })
    }
}
