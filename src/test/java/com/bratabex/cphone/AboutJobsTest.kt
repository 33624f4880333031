/*
 * Each test starts the app through AppHost and acts through views, dialog buttons or activity
 * callbacks. It then waits with AppHost.idleUntil until a toast, dialog, started intent,
 * preference or file shows the expected result. The update tests place a build.txt and an APK
 * under target/updates/distr. Most tests grant the storage permission first, because saving logs,
 * installing and writing crash files depend on it.
 */
package com.bratabex.cphone

import android.Manifest
import android.app.AlertDialog
import android.app.AppOpsManager
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Binder
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.webkit.MimeTypeMap
import android.widget.TextView
import com.bratabex.cphone.LockJobsTest.Companion.menu
import com.bratabex.cphone.ui.MainActivity
import com.bratabex.cphone.ui.about.AboutFragment
import com.bratabex.cphone.utils.externalKodDir
import com.bratabex.cphone.utils.preferences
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.io.PrintStream

/** J18, J66-J68, J74, J75, J80: the About screen, updates, logs, permissions, storage and crash reports. */
@RunWith(RobolectricTestRunner::class)
class AboutJobsTest {
    companion object {
        /**
         * JvmStatic is required because JUnit runs BeforeClass methods only when they are static;
         * this one runs once before all tests of the class.
         */
        @JvmStatic @BeforeClass fun host() = AppHost.host()

        /** The shown alert (not a progress dialog) whose message is [text]. */
        fun alert(text: String): AlertDialog? = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
                .lastOrNull { it !is ProgressDialog && it.isShowing && shadowOf(it).message?.toString() == text }
    }

    /**
     * A getter, so each use returns the current Robolectric application, which Robolectric creates
     * anew for every test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Later test classes get no update offer from the build.txt served here. */
    @After
    fun stop() {
        AppHost.stop()
        File("target/updates/distr/build.txt").delete()
    }

    /**
     * Opens the About item from the menu and returns the root view of the AboutFragment; single()
     * fails the test if that fragment is missing or present twice.
     */
    private fun about(a: MainActivity): View {
        menu(a, R.id.about)
        return a.supportFragmentManager.fragments.filterIsInstance<AboutFragment>().single().requireView()
    }

    /**
     * Writes a three-byte APK and sets build.txt to the given build, or deletes it when the build
     * is null so the check finds no file. It is called again before each check to change what is
     * served.
     */
    private fun serve(build: String?) {
        LockJobsTest.freshFileProvider()
        AppHost.standIn()
        val distr = File("target/updates/distr").apply { mkdirs() }
        File(distr, "strim.apk").writeText("APK")
        File(distr, "build.txt").apply { if (build == null) delete() else writeText(build) }
    }

    /**
     * Drains started activities until one with ACTION_VIEW appears, skipping any others; returns
     * null if none arrives within the wait.
     */
    private fun installIntent(): Intent? {
        var found: Intent? = null
        AppHost.idleUntil(20) {
            while (found == null) {
                // The break ends the drain when no started activity is left, so the condition
                // returns false and idleUntil keeps waiting.
                val i = shadowOf(app).nextStartedActivity ?: break
                if (i.action == Intent.ACTION_VIEW) found = i
            }
            found != null
        }
        return found
    }

    @Test
    fun j67j18AboutShowsVersion_longPressTogglesScreenshots() {
        val a = AppHost.launch().get()
        val version = about(a).findViewById<TextView>(R.id.version)
        assertEquals("Версия 1.0.0.538", version.text.toString())
        // Re-reads the window flags on every call, so each assertion sees the state after the last
        // long press.
        fun secure() = a.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0
        assertTrue(secure())
        version.performLongClick()
        assertFalse(secure())
        assertEquals(a.getString(R.string.secure_screen_disaled), ShadowToast.getTextOfLatestToast())
        version.performLongClick()
        assertTrue(secure())
        assertTrue(a.preferences().getBoolean("secureScreen", false))
    }

    @Test
    fun j66CheckForUpdateFromAboutAndInstall_versionRulesAndErrors() {
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("apk", "application/vnd.android.package-archive")
        serve("538")
        val a = AppHost.launch().get()
        val check = about(a).findViewById<View>(R.id.check_updates)
        check.performClick()
        assertEquals(a.getString(R.string.need_storage_permission), ShadowToast.getTextOfLatestToast())
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Each pair is served and then clicked. Build 538 equals the installed build and gives the
        // up-to-date toast, an empty file gives the invalid-version toast, and a missing file
        // gives the network error toast.
        for ((build, toast) in listOf("538" to R.string.update_last_version, "" to R.string.update_invlid_version,
                null to R.string.net_error)) {
            serve(build)
            check.performClick()
            assertTrue("$build", AppHost.idleUntil(10) { ShadowToast.getTextOfLatestToast() == a.getString(toast) })
        }
        assertNull(installIntent())
        // The spaces and newline around 539 are accepted, and 539 is above the installed 538, so
        // this check downloads the APK and starts the install.
        serve(" 539\n")
        check.performClick()
        val install = installIntent()!!
        assertEquals("application/vnd.android.package-archive", install.type)
        // The APK is handed over as a content URI from the app's file provider, pointing into the
        // external directory, not as a file path.
        assertEquals("content://com.messenger.strim.provider/external/strim/strim.apk", install.data.toString())
        assertEquals("APK", File(externalKodDir, "strim.apk").readText())
    }

    @Test
    fun j66AutomaticCheckOffersTheUpdate_laterOrInstall() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Build 600 is newer than 538, so the check that runs at launch shows the offer without
        // any click.
        serve("600")
        val c = AppHost.launch()
        val a = c.get()
        val text = a.getString(R.string.new_version_available)
        assertTrue(AppHost.idleUntil(10) { alert(text) != null })
        // The neutral button postpones the update; doing so must store a nonzero appUpdate time.
        alert(text)!!.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        assertTrue(a.preferences().getLong("appUpdate", 0) > 0)
        // Checked less than two hours ago: no new check on return
        c.pause().resume()
        assertFalse(AppHost.idleUntil(2) { alert(text) != null })
        // Zeroing the stored time makes the next resume check again; the positive button then
        // accepts and must start the install.
        a.preferences().edit().putLong("appUpdate", 0).apply()
        c.pause().resume()
        assertTrue(AppHost.idleUntil(10) { alert(text) != null })
        alert(text)!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertNotNull(installIntent())
    }

    @Test
    fun j68SaveAndClearLogs() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The app's log goes to the buffer that the logcat stand-in (stubs/bin/logcat) reads
        ShadowLog.stream = PrintStream(FileOutputStream(System.getenv("LOGCAT_BUFFER"), true), true)
        val v = about(AppHost.launch().get())
        // A distinct line to look for in the saved file, proving it holds the captured log.
        android.util.Log.i("AboutJobsTest", "marker line")
        v.findViewById<View>(R.id.save_logs_bt).performClick()
        assertEquals(app.getString(R.string.about_log_saved), ShadowToast.getTextOfLatestToast())
        val logs = File(externalKodDir, "logs").listFiles()!!
        assertEquals(1, logs.size)
        assertTrue(logs[0].name.startsWith("logcat_Strim_1.0.0.538_"))
        assertTrue(logs[0].readText().contains("marker line"))
        v.findViewById<View>(R.id.clear_logs_bt).performClick()
        assertEquals(app.getString(R.string.logs_cleared), ShadowToast.getTextOfLatestToast())
        // listFiles returns null for a missing directory, so clearing must empty the logs
        // directory without removing it.
        assertEquals(0, File(externalKodDir, "logs").listFiles()!!.size)
        // Reset so later tests do not write into the log buffer.
        ShadowLog.stream = null
    }

    @Test
    fun j80CrashReportWrittenToFile_withoutPermissionToastOnly() {
        AppHost.launch()
        val reports = File(externalKodDir, "Crash_Reports")
        // Calls the installed default handler directly instead of throwing, so the test thread
        // survives. Without storage permission, only a toast with the exception message is
        // expected.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("no permission"))
        assertTrue(ShadowToast.getTextOfLatestToast().contains("no permission"))
        // Holds when the report folder is absent or empty.
        assertFalse(reports.exists() && reports.list()!!.isNotEmpty())
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("crash 80"))
        val files = reports.listFiles()!!
        assertEquals(1, files.size)
        assertTrue(files[0].name.startsWith("stacktrace_538_"))
        assertTrue(files[0].readText().contains("IllegalStateException: crash 80"))
    }

    @Test
    fun j74PermissionsThenOverlay_allowOrNeverAskAgain() {
        val ops = app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // MODE_ERRORED denies drawing over other apps, so after the permission results the app
        // asks for the overlay right.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        val a = AppHost.launch().get()
        val request = shadowOf(a).lastRequestedPermission
        assertEquals(100, request.requestCode)
        assertTrue(request.requestedPermissions.contains(Manifest.permission.RECORD_AUDIO))
        // An all-zero IntArray reports every permission as granted, since PERMISSION_GRANTED is 0.
        a.onRequestPermissionsResult(100, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        val text = a.getString(R.string.overlay_permission_request)
        alert(text)!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A condition that never holds just lets queued work run for the whole wait, including
        // what the click started.
        AppHost.idleUntil(1) { false }
        // Takes started activities until the overlay settings screen appears; first() throws if
        // the sequence runs out without finding it.
        val settings = generateSequence { shadowOf(a).nextStartedActivityForResult }
                .first { it.intent.action == Settings.ACTION_MANAGE_OVERLAY_PERMISSION }
        shadowOf(ops).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        // The result comes back with the mode now allowed, so the activity re-checks and shows the
        // gained toast.
        shadowOf(a).receiveResult(settings.intent, 0, null)
        assertEquals(a.getString(R.string.overlay_permission_gained), ShadowToast.getTextOfLatestToast())
        shadowOf(ops).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        a.onRequestPermissionsResult(100, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        alert(text)!!.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        AppHost.idleUntil(1) { false }
        // The neutral button stops future asking by storing ASK_FOR_OVERLAY as false.
        assertFalse(a.preferences().getBoolean(MainActivity.ASK_FOR_OVERLAY, true))
        // With asking turned off, the check reports allowed even though the app op is still
        // errored.
        assertTrue(MainActivity.checkAlertWindowAllowed(a))
    }

    @Test
    fun j75LowStorageMovesTheCacheAndWarns_enoughStorageDoesNot() {
        // Registers 100,000 total and 50,000 free and available blocks for the cache directory; at
        // this level, launch must show no warning.
        ShadowStatFs.registerStats(app.cacheDir, 100_000, 50_000, 50_000)
        AppHost.launch()
        val text = app.getString(R.string.internal_storage_warning)
        assertFalse(AppHost.idleUntil(2) { alert(text) != null })
        // Only 1,000 of 100,000 blocks left, so the next launch must warn and move the cache to
        // the external files directory, which cacheDir then returns.
        ShadowStatFs.registerStats(app.cacheDir, 100_000, 1_000, 1_000)
        val external = app.getExternalFilesDir(null)
        AppHost.launch()
        assertTrue(AppHost.idleUntil(5) { alert(text) != null })
        assertEquals(external, app.cacheDir)
    }
}
