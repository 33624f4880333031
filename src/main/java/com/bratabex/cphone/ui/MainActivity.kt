/*
 * Hosts every screen of the app in one activity, switching between them through the view model's
 * navigateTo LiveData and the Navigator helpers, and overlays a four-digit PIN lock on top of
 * whatever screen is showing. At creation it runs one-time migrations keyed by stored version
 * numbers, wires toolbar indicators for network quality and key status to model LiveData, adds the
 * hidden dial panel, and routes the launch intent (incoming call, registration link, shared
 * content, notification counters) through handleIntent, which falls back to startNormally. onPause
 * stores the close time, and onResume compares it in showLock to decide whether to re-lock, then
 * checks for updates and free storage. The companion's permission and overlay checks feed
 * onRequestPermissionsResult and onActivityResult.
 */
package com.bratabex.cphone.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.app.AppOpsManager
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.media.audiofx.AcousticEchoCanceler
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.StatFs
import android.provider.Settings
import android.text.InputType
import android.text.format.DateUtils
import android.text.method.HideReturnsTransformationMethod
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.GravityCompat
import androidx.databinding.DataBindingUtil
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bratabex.cphone.BuildConfig
import com.bratabex.cphone.CPhoneApp
import com.bratabex.cphone.R
import com.bratabex.cphone.common.DIAL_PANEL_FRAGMENT_TAG
import com.bratabex.cphone.data.CPhoneSettings
import com.bratabex.cphone.databinding.ActivityMainBinding
import com.bratabex.cphone.model.IChatModel
import com.bratabex.cphone.model.Phone
import com.bratabex.cphone.model.PhoneModel
import com.bratabex.cphone.model.PhoneState
import com.bratabex.cphone.ui.acount.AccountsFragment
import com.bratabex.cphone.ui.blocking.BlockingSettingsFragment
import com.bratabex.cphone.ui.contacts.ContactsFragment
import com.bratabex.cphone.ui.main.DialPanelFragment
import com.bratabex.cphone.ui.view.PinHelper
import com.bratabex.cphone.utils.ShareContainer
import com.bratabex.cphone.utils.Updater
import com.bratabex.cphone.utils.checkPermission
import com.bratabex.cphone.utils.getColorRes
import com.bratabex.cphone.utils.getExternalDir
import com.bratabex.cphone.utils.getExternalKodDir
import com.bratabex.cphone.utils.launch
import com.bratabex.cphone.utils.preferences

import dagger.android.support.DaggerAppCompatActivity

import java.io.File

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_main.*

import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.alert
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.info
import org.jetbrains.anko.warn

/**
 * The injected fields are set during super.onCreate, so onCreate reads model, phone and the other
 * injected fields only after that call.
 */
class MainActivity : DaggerAppCompatActivity(), AnkoLogger {
    @Inject
    lateinit var model: PhoneModel

    @Inject
    lateinit var phone: Phone

    @Inject
    lateinit var settings: CPhoneSettings

    /**
     * Obtained through ViewModelProviders in onCreate, so the same instance survives a
     * configuration change; reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var vm: MainActivityVM

    @Inject
    lateinit var chatModel: IChatModel

    /**
     * Built in onCreate around main_pin_view; showLock and the PIN listener use it, which is safe
     * on the normal path because onResume follows onCreate.
     */
    private lateinit var pinHelper: PinHelper

    /**
     * Set by handleIntent to the share contents it routes to the share screen; this class never
     * clears it.
     */
    var pendingExtFiles: List<ShareContainer>? = null


    /**
     * One-shot back handler: onBackPressed calls it first and, only when it returns true, clears
     * it and consumes the press. A callback returning false stays registered and normal back
     * handling continues.
     */
    var backCallback: (() -> Boolean)? = null

    /**
     * Soft input mode saved by showLock's delayed runnable before it forces ADJUST_NOTHING;
     * hideLock restores it (ADJUST_NOTHING when null) and then clears it.
     */
    var savedResize: Int? = null

    /**
     * True from the start of onResume until onPause.
     */
    var isActivityResumed = false

    /**
     * Mirrors whether the dial panel fragment is shown; it matches the real visibility only while
     * every show and hide goes through switchUpDialKeyboard and closeUpDialKeyboard.
     */
    private var isDialPanelOn = false

    /**
     * Signal bar views in layout order; setNetStatus colours the first level entries and greys the
     * rest.
     */
    private var netStatus: Array<View>? = null

    /**
     * Non-null only while launchUpdate is setting up an update, which keeps a second call from
     * starting another one.
     */
    private var updaterDialog: ProgressDialog? = null

    /**
     * Time of the previous tap on the account number, or 0 right after a double tap has been
     * consumed.
     */
    private var accountNumberLastClick = 0L

    // The bottom bar's dial button shows only on screens that keep the bar (NoBottomBarFragment turns it off)
    var bottomBarOn = true
        set(value) {
            field = value
            floating_dial.visibility = if (value) View.VISIBLE else View.GONE
        }

    /**
     * Suppresses the warning about ignored return values of calls made in this method.
     */
    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The synthetic view accessors used below (toolbar, net_level and others) resolve only
        // after this layout is set.
        val binding = DataBindingUtil.setContentView<ActivityMainBinding>(this, R.layout.activity_main)
        setSupportActionBar(toolbar)
        supportActionBar?.title = null
        model.activity = this
        vm = ViewModelProviders.of(this).get(MainActivityVM::class.java)
        binding.vm = vm
        // LiveData delivers values only while the activity is at least started, so targets set
        // during onCreate (for example by startNormally) navigate a little later. A new observer
        // also receives the latest value, so the retained view model can replay its last target
        // after recreation.
        vm.navigateTo.observe(this, Observer { target ->
            when (target) {
                NavigatorTarget.ContactsScreen -> {
                    Navigator.toContactsScreen(this)
                }
                NavigatorTarget.ChatListScreen -> {
                    Navigator.toChatListScreen(this)
                }
                NavigatorTarget.LastCallsScreen -> {
                    Navigator.toLastCallsScreen(this)
                }
                NavigatorTarget.BlockSettingsScreen -> {
                    Navigator.toBlockingSettings(this)
                }
                NavigatorTarget.AccountSettingsScreen -> {
                    Navigator.toAccountsScreen(this)
                }
                NavigatorTarget.LoginScreen -> {
                    Navigator.toLoginScreen(this)
                }
                // Going through onBackPressed lets backCallback, the lock's password mode and the
                // back stack rules apply.
                NavigatorTarget.Back -> {
                    onBackPressed()
                }
                else -> {
                }
            }
        })
        // One-time data migrations, each guarded by its stored version number
        val shared = preferences()
        // Migration 9: every account is marked unsynced and re-added, so the next syncAccount
        // ignores the two-hour freshness window. The version is stored before the loop, so this
        // runs at most once even if the loop fails.
        val syncState = shared.getInt("syncState", 0)
        if (syncState < 9) {
            shared.edit().putInt("syncState", 9).apply()
            model.accounts.forEach {
                it.synced = false
                model.addAccount(it)
            }
        }

        // Here the version is written after dropOpenKeys, so if that call throws, the migration
        // runs again on the next launch.
        val dropKeysState = shared.getInt("dropKeysState", 0)
        if (dropKeysState < 14) {
            model.dropOpenKeys()
            shared.edit().putInt("dropKeysState", 14).apply()
        }

        // The file migration shows a non-cancelable progress dialog that is dismissed only after
        // syncFiles returns, and the version is stored only then, so an interrupted transfer is
        // retried on the next start.
        val syncFilesState = shared.getInt("syncFiles", 0)
        if (syncFilesState < 4) {
            val prgr = indeterminateProgressDialog("Перенос файлов")
            prgr.setCancelable(false)
            launch {
                chatModel.syncFiles()
                shared.edit().putInt("syncFiles", 4).apply()
                prgr.dismiss()
            }

        }
        // States 0, 1 and 3 colour the network icon error, attempt and active; state 0 shows as an
        // error only when an account is active, otherwise grey, as do null and other values. State
        // 3 passes the measured ping to the bars, for example 120 gives five green bars; anything
        // else passes 5000, which clears all bars. State 4 leaves the icon and bars untouched.
        model.netObserver.observe(this, Observer { netState ->
            if (netState == null || netState.state != 4) {
                if (netState != null && netState.state == 0 && model.activeAccount != null)
                    net_level.setColorFilter(getColorRes(R.color.error_net_color))
                else if (netState != null && netState.state == 1)
                    net_level.setColorFilter(getColorRes(R.color.attempt_net_color))
                else if (netState != null && netState.state == 3)
                    net_level.setColorFilter(getColorRes(R.color.active_net_color))
                else
                    net_level.setColorFilter(getColorRes(R.color.control_grey))
                net_level.invalidate()
                if (netState != null && netState.state == 3) {
                    setNetStatus(netState.pingTimeout)
                    preferences().edit().putLong("lastOnlineTime", System.currentTimeMillis()).apply()
                } else {
                    setNetStatus(5000)
                }
            }
            // On states 3 and 4 the key icon is open when privateKeyDuration is null, mixed when
            // public keys are empty, and locked otherwise.
            if (netState != null && netState.state == 3 ||
                    netState != null && netState.state == 4) {
                key_status.setImageResource(if (model.privateKeyDuration() == null) R.drawable.ic_key_status_open
                        else if (model.isPublicKeysEmpty()) R.drawable.ic_key_status_mixed else R.drawable.ic_key_status_locked)
                val curTime = System.currentTimeMillis()
                val lastSyncTime = shared.getLong("lastSyncAttemptTime", 0L)
                // Throttles silent background syncs to one attempt per five minutes: an attempt
                // made 4 minutes ago skips this one, one made 6 minutes ago lets it run, and the
                // new time is stored before syncing.
                if (curTime - lastSyncTime > 5 * DateUtils.MINUTE_IN_MILLIS) {
                    shared.edit().putLong("lastSyncAttemptTime", curTime).apply()
                    syncAccount(false, true)
                }
                // The token is sent once; the flag is set right after sendClientData without
                // waiting for any result.
                if (!CPhoneApp.context.isFirebaseTokenSent() && CPhoneApp.context.getFirebaseToken() != null) {
                    model.sendClientData(CPhoneApp.context.getFirebaseToken()!!, "2")
                    CPhoneApp.context.setFirebaseTokenSent(true)
                }
            }
        })
        // Each non-null error string from the chat model becomes a long toast.
        chatModel.onError.observe(this, Observer { it?.let { showToast(it) } })
        model.activeAccountObserver.observe(this, Observer {
            // The layout binds the number from vm.accountNumber
            if (it != null) {
                // The layout shows the placeholder whenever no account is active.
                vm.accountNumber.set(it.shortNumber)
            } else {
                vm.accountNumber.set("- - - -")
            }
        })
        // Finishes the activity whenever the back stack drops to zero entries, so popping the last
        // screen closes the app instead of leaving an empty container.
        supportFragmentManager
                .addOnBackStackChangedListener(object : FragmentManager.OnBackStackChangedListener {
                    override fun onBackStackChanged() {
                        val manager = supportFragmentManager
                        val backStackEntry = manager.backStackEntryCount
                        if (backStackEntry == 0) {
                            Log.i("UTILS", "Finish the main activity due to Back")
                            finish()
                        }
                    }
                })

        // Snapshot of the bar children taken once; bars added to net_status later are not
        // coloured.
        netStatus = findViewById<LinearLayout>(R.id.net_status).let { bars -> Array(bars.childCount) { bars.getChildAt(it) } }
        // After recreation the fragment manager restores the tagged dial panel, so a new one is
        // added only when none exists, and it starts hidden.
        if (supportFragmentManager.findFragmentByTag(DIAL_PANEL_FRAGMENT_TAG) == null) DialPanelFragment().let {
            supportFragmentManager.beginTransaction().add(R.id.dial_panel_container, it, DIAL_PANEL_FRAGMENT_TAG).hide(it).commit()
        }
        floating_dial.setOnClickListener { switchUpDialKeyboard(this) }

        toolbar_close.setOnClickListener {
            onBackPressed()
        }

        // Lists the ping history that setNetStatus records through SocketClient.addPing.
        net_level.setOnLongClickListener {
            runOnUiThread {
                Toast.makeText(this, "Проба связи: " + SocketClient.pings.joinToString(", "), Toast.LENGTH_LONG).show()
            }
            true
        }
        // Debug builds only: each statistic in milliseconds is shown in seconds with two decimals
        // (1234 becomes 1.23). The text is stored in preferences under the engine's account ID,
        // logged and toasted.
        account_number.setOnLongClickListener {
            if (BuildConfig.DEBUG) {
                runOnUiThread {
                    preferences().edit().putString(CPhoneApp.context.engine?.accountID,
                            "Socket: ${"%.2f".format(model.connectionStatistics[0]/1000.0)}\n" +
                            "Handshake: ${"%.2f".format(model.connectionStatistics[1]/1000.0)}\n" +
                                    "Authentication: ${"%.2f".format(model.connectionStatistics[2]/1000.0)}").apply()
                    info("UMU06: Socket: ${"%.2f".format(model.connectionStatistics[0]/1000.0)}\n" +
                            "Handshake: ${"%.2f".format(model.connectionStatistics[1]/1000.0)}\n" +
                            "Authentication: ${"%.2f".format(model.connectionStatistics[2]/1000.0)}")
                    Toast.makeText(this,
                            "Socket: ${"%.2f".format(model.connectionStatistics[0]/1000.0)}\n" +
                                    "Handshake: ${"%.2f".format(model.connectionStatistics[1]/1000.0)}\n" +
                                    "Authentication: ${"%.2f".format(model.connectionStatistics[2]/1000.0)}",
                            Toast.LENGTH_LONG).show()
                }
            }
            true
        }
        // A double tap on the account number opens the accounts screen
        account_number.setOnClickListener {
            val curTime = System.currentTimeMillis()
            // Taps at 1000 ms and 1250 ms are 250 ms apart, under 300, so they navigate; resetting
            // to 0 makes a third tap at 1400 ms count as a new first tap.
            if ((curTime - accountNumberLastClick) < 300L) {
                Navigator.toAccountsScreen(this)
                accountNumberLastClick = 0L
            } else {
                accountNumberLastClick = curTime
            }
        }
        key_status_layout_click.setOnLongClickListener {
            runOnUiThread {
                // The message is chosen by matching the current icon's constantState against the
                // three key icons the network observer sets; no match (for example, before any
                // state 3 or 4 arrives) gives the fourth, loading message.
                val currentState = key_status.drawable?.constantState
                val strKeyStatus = if (currentState == ContextCompat.getDrawable(this, R.drawable.ic_key_status_open)?.constantState)
                    "К вам возможен открытый доступ"
                else if  (currentState == ContextCompat.getDrawable(this, R.drawable.ic_key_status_mixed)?.constantState)
                    "К вам возможен вызов с ограничением защиты"
                else  if  (currentState == ContextCompat.getDrawable(this, R.drawable.ic_key_status_locked)?.constantState)
                    "К вам может быть только защищенный доступ"
                else
                    "Загрузка данных..."
                Toast.makeText(this,strKeyStatus, Toast.LENGTH_LONG).show()
            }
            true
        }
        // The drawer is locked closed, so it cannot be swiped open and opens only from the menu
        // button. It is unlocked while open so it can be swiped shut, then relocked on close.
        right_menu_click.setOnClickListener { drawer_layout.openDrawer(GravityCompat.END) }
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        drawer_layout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(p0: View, p1: Float) {
            }

            override fun onDrawerOpened(p0: View) {
                drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            }

            override fun onDrawerClosed(p0: View) {drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            }

            override fun onDrawerStateChanged(p0: Int) {
            }

        })

        // Drawer items reuse onOptionsItemSelected so they act like toolbar menu items; the drawer
        // closes and the selection is accepted whatever that method returns.
        nav_view.setNavigationItemSelectedListener {
            onOptionsItemSelected(it)
            drawer_layout.closeDrawers()
            true
        }

        // The flag defaults to on when the preference is missing; FLAG_SECURE blocks screenshots
        // and hides the window in the recent apps list.
        if (shared.getBoolean("secureScreen", true)) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE)
        }
        pinHelper = PinHelper(main_pin_view as LinearLayout)
        pinHelper.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
        pinHelper.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD or InputType.TYPE_CLASS_NUMBER)
        // Runs on every change of the PIN field. A match with the stored PIN unlocks. A four-digit
        // match with the reset code unlocks, clears preferences and clears all application data.
        // Any other four-digit entry empties the field and shows the error, and shorter input
        // hides the error.
        pinHelper.textChanged = {
            val isPinValid = it == preferences().getString("pinCode", "")
            val isResetPin = it == preferences().getString("resetPinCode", "") && it.length == 4
            if (isPinValid) {
                hideLock()
            } else if (isResetPin) {
                // The reset code wipes all settings and application data
                hideLock()
                // Preferences are cleared before clearApplicationUserData, which on success also
                // stops the app's process.
                preferences().edit().clear().apply()
                (getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.clearApplicationUserData()
            } else if (it.length == 4 && !isPinValid && !isResetPin) {
                pinHelper.setText("")
                lock_error.visibility = View.VISIBLE
            } else
                lock_error.visibility = View.GONE
        }
        lock_forgot.setOnClickListener(PasswordLoginOnClick(this))
        password_enter.setOnClickListener(PasswordClickListener(this))
        // An activity that was started normally has an intent, so the usual path is handleIntent,
        // which itself falls back to startNormally.
        if (intent != null)
            intent?.let { handleIntent(it) }
        else
            startNormally()

        info("IS NATIVE AEC AVAILABLE ${AcousticEchoCanceler.isAvailable()}")
        // Called for its effect; the returned directory is not used here.
        getExternalKodDir()

        // Any missing permission triggers a request with code 100, which
        // onRequestPermissionsResult answers with the overlay prompt.
        checkAllPermissions(this)
        CPhoneApp.context.ensureCurrentAccountStarted()
        Log.i("UM", "Send RETURN-TO-FOREGROUND signal")
        // onResume sends the same signal, so a fresh start sends it twice.
        model.sendReturnedToForeground()
    }

    /**
     * The checks run in this order: a registration link (its query is passed on), no accounts goes
     * to login, the first load opens contacts directly and clears the flag, and otherwise the
     * stored last screen 0, 1 or 2 is opened. Any other stored value navigates nowhere.
     */
    fun startNormally() {
        if (intent?.data?.path?.contains("registration") == true) {
            Navigator.toRegistration(this, intent.data?.query)
        } else if (model.accounts.isEmpty()) {
            vm.navigateTo.value = NavigatorTarget.LoginScreen
        } else if (preferences().getBoolean("firstLoad", true)) {
            Navigator.toContactsScreen(this)
            preferences().edit().putBoolean("firstLoad", false).apply()
        } else {
            when (settings.getLastScreen()) {
                0 -> vm.navigateTo.value = NavigatorTarget.ContactsScreen
                1 -> vm.navigateTo.value = NavigatorTarget.LastCallsScreen
                2 -> vm.navigateTo.value = NavigatorTarget.ChatListScreen
            }
        }
    }

    /**
     * True when there is no four-digit PIN or the auto-block timeout is zero, and the blocking
     * screen has never been shown. For example, PIN 1234 with timeout 0 and blockingShowedOnce
     * unset gives true. onBackPressed uses this value.
     */
    fun isNeedShowBlockingScreen(): Boolean {
        val preferences = preferences()
        val pinCode = preferences.getString("pinCode", "")
        return ((pinCode?.length != 4 || preferences.getLong("autoBlockScreenTimeout", 0) == 0L)
                && !preferences.getBoolean("blockingShowedOnce", false))
    }

    /**
     * Returns early without an active account. A sync is skipped only when the account is synced,
     * the call is not forced and the last sync was at most two hours ago: 90 minutes gives a skip,
     * 3 hours gives a run. A forced, non-silent call or missing public keys also sets the
     * key-related flag. Posting through runOnUiThread lets this run from any thread.
     */
    fun syncAccount(forced: Boolean, silent: Boolean = false) {
        val activeAcc = model.activeAccount ?: return
        val pref = preferences()
        val lastSyncTime = pref.getLong("lastSyncTime", 0)
        val curTime = System.currentTimeMillis()
        val isPublicKeysEmptyOrForced = model.isPublicKeysEmpty() || (forced && !silent)
        val synced = (activeAcc.synced && !forced && (curTime - lastSyncTime <= 2 * DateUtils.HOUR_IN_MILLIS))
        if (synced == false) {
            runOnUiThread(SyncAccountRunnable(activeAcc, isPublicKeysEmptyOrForced, !synced, pref, lastSyncTime, this, forced, silent))
        }
    }

    /**
     * onResume passes manually = true, so the isActivityResumed check is bypassed there. The
     * two-hour throttle reads the appUpdate timestamp, which this class never writes; the callback
     * receives the preferences and the current time.
     */
    fun checkUpdate(manually: Boolean = false) {
        if (model.isActivityAlive || manually) {
            val pref = preferences()
            val lastSyncTime = pref.getLong("appUpdate", 0)
            val curTime = System.currentTimeMillis()
            if (curTime - lastSyncTime > 2 * DateUtils.HOUR_IN_MILLIS) {
                Updater(CPhoneApp.context, model).checkUpdate(hasUpdate = CheckUpdateCallback(this, pref, curTime))
            }
        }
    }

    /**
     * Block count and block size are multiplied as Long to avoid Int overflow: 10,000 blocks of
     * 4096 bytes is about 39 MB, under the 50 MB limit, so cache (capped at 100 MB) and downloads
     * move to the external directory. Without an external directory nothing happens, and any
     * exception is discarded.
     */
    private fun checkInternalStorage() {
        launch {
            try {
                val stat = StatFs(this@MainActivity.cacheDir.absolutePath)
                val availableSize = stat.availableBlocks.toLong() * stat.blockSize.toLong()
                if ((availableSize / (1024 * 1024)) < 50) {
                    getExternalDir()?.let {
                        CPhoneApp.context.engine?.setCacheDirectory(it, 1024 * 1024 * 100)
                        // apply also runs on a null result, so the warning appears whenever an
                        // external directory exists, even if engine is null.
                        CPhoneApp.context.engine?.setDownloadsDirectory(it).apply {
                            this@MainActivity.runOnUiThread({
                                this@MainActivity.alert {
                                    message = getString(R.string.internal_storage_warning)
                                    positiveButton("OK") { }
                                    show()
                                }
                            })
                        }
                    }
                }
            } catch (ex: Throwable) {
            }
        }
    }

    /**
     * Skips dialogs while the activity is finishing; any exception from show is discarded.
     */
    fun showDialog(alertBuilder: AlertBuilder<DialogInterface>) {
        try {
            if (!isFinishing)
                alertBuilder.show()
        } catch (ex: Throwable) {
        }
    }

    /**
     * showLock(true) re-locks only after the idle timeout or when the lock was left unfinished.
     * checkUpdate(true) bypasses the liveness check, but the two-hour throttle still applies.
     */
    override fun onResume() {
        isActivityResumed = true
        model.sendReturnedToForeground()
        super.onResume()
        showLock(true)
        checkUpdate(true)
        checkInternalStorage()
        hideSoftKeyboard()
    }

    /**
     * This close time is what isBlockTimeoutPass measures from on the next resume.
     */
    override fun onPause() {
        isActivityResumed = false
        preferences().edit().putLong("autoBlockAppClose", System.currentTimeMillis()).apply()
        model.sendWentToBackground()
        super.onPause()
    }

    /**
     * The checks run in this order: a callType extra opens the incoming call screen, then a
     * registration link, shared content, missed calls (marked checked before navigating), unread
     * messages, and finally startNormally. A callType that is not a PhoneState throws
     * ClassCastException.
     */
    private fun handleIntent(intent: Intent) {
        info("New incoming intent $intent\n with data:${intent.data}\n and clip:${intent.clipData}\n and extras:${intent.extras}")
        val callType = intent.getSerializableExtra("callType")?.let { it as PhoneState }
        if (callType != null) {
            Navigator.toIncomingPhoneCallScreen(this)
        } else if (intent.data?.path?.contains("registration") == true) {
            Navigator.toRegistration(this, intent.data?.query)
        } else {
            val unreadCount = intent.getIntExtra("unr_count", 0)
            val missedCCount = intent.getIntExtra("mis_calls", 0)
            val extDataList = this.evaluateSendData(intent)
            if (extDataList.isNotEmpty()) {
                if (extDataList.isNotEmpty())
                    this.pendingExtFiles = extDataList

                Navigator.toShareScreen(this, extDataList)
            } else if (missedCCount > 0) {
                phone.setCallsChecked()
                Navigator.toLastCallsScreen(this)
            } else if (unreadCount > 0) {
                Navigator.toChatListScreen(this)
            } else {
                startNormally()
            }
        }
    }

    /**
     * Only SEND and SEND_MULTIPLE produce entries; any other action returns an empty list. The
     * first source with results wins: a single stream Uri, then the stream list (non-Uri items
     * skipped), then clip items (per item the Uri is preferred over text), then the data Uri or
     * data string. For example, SEND with only text in its clip yields one text container.
     */
    fun evaluateSendData(intent: Intent): ArrayList<ShareContainer> {
        val extDataList = ArrayList<ShareContainer>()
        if (intent.action == Intent.ACTION_SEND || intent.action == Intent.ACTION_SEND_MULTIPLE) {
            val streamUri = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri
            if (streamUri != null) {
                extDataList += ShareContainer(streamUri)
                return extDataList
            }
            intent.getParcelableArrayListExtra<Parcelable>(Intent.EXTRA_STREAM)?.let {
                it.map {
                    if (it is Uri) {
                        extDataList += ShareContainer(it)
                    }
                }
                if (extDataList.isNotEmpty())
                    return extDataList
            }
            val clipData = intent.clipData
            if ((intent.clipData?.itemCount ?: 0) > 0) {
                for (idx in 0..clipData!!.itemCount - 1) {
                    val clipItem = intent.clipData?.getItemAt(idx)
                    if (clipItem?.uri != null)
                        extDataList += ShareContainer(clipItem.uri!!)
                    else if (clipItem?.text != null) {
                        try {
                            extDataList += ShareContainer(text = clipItem.text.toString())
                        } catch (ex: Throwable) {
                            warn(ex.message, ex)
                        }
                    }
                }
                if (extDataList.isNotEmpty())
                    return extDataList
            }
            if (intent.data != null)
                extDataList += ShareContainer(intent.data!!)
            else if (intent.dataString != null) {
                extDataList += ShareContainer(text = intent.dataString)
            }
        }
        return extDataList
    }


    /**
     * super.onNewIntent does not replace getIntent(), so startNormally, when reached from here,
     * still checks the original intent for a registration link.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            handleIntent(intent)
        }
    }

    /**
     * Back runs this chain: the one-shot backCallback first; then, while the lock is in password
     * mode (lock_forgot hidden), a return to PIN entry. Otherwise, if the oldest back stack entry
     * is blocking settings as the only entry and the blocking screen isn't needed, or is the
     * accounts screen while an account is active, it navigates to the chat list instead of
     * popping. Popping the last entry would finish the activity through the back stack listener.
     */
    override fun onBackPressed() {
        if (backCallback?.invoke() == true) {
            backCallback = null
        } else if (lock_forgot.visibility == View.GONE) {
            password_layout.visibility = View.GONE
            main_pin_view.visibility = View.VISIBLE
            dialog_pin_view_title.visibility = View.VISIBLE
            lock_forgot.visibility = View.VISIBLE
        } else {
            val manager = supportFragmentManager
            if (manager.backStackEntryCount > 0) {
                val bEntry = manager.getBackStackEntryAt(0)
                val bEntryName = bEntry.name
                when (bEntryName) {
                    BlockingSettingsFragment::class.simpleName -> {
                        if (!isNeedShowBlockingScreen() && manager.backStackEntryCount == 1)
                            vm.navigateTo.value = NavigatorTarget.ChatListScreen
                        else
                            super.onBackPressed()
                    }
                    AccountsFragment::class.simpleName -> {
                        if (model.activeAccount != null) {
                            vm.navigateTo.value = NavigatorTarget.ChatListScreen
                        } else {
                            super.onBackPressed()
                        }
                    }
                    else -> super.onBackPressed()
                }
            } else super.onBackPressed()
        }
    }

    /**
     * Does nothing when no view has focus.
     */
    fun hideSoftKeyboard() {
        if (this.currentFocus != null) {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(this.currentFocus!!.windowToken, 0)
        }
    }

    fun showSoftKeyboard(view: EditText) {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(view, 0)

    }


    /**
     * Records the ping, then picks colour and bar count. For example, 120 ms gives active colour
     * and level 5 (five bars lit), 200 ms gives attempt colour and level 4, and 5000 ms or more
     * gives level 0, so every bar shows the inactive colour.
     */
    fun setNetStatus(timeout: Long) {
        info("Ping timeout is ${timeout}")
        SocketClient.addPing(timeout)
        val color = if (timeout < 150)
            R.color.active_net_color
        else if (timeout < 350)
            R.color.attempt_net_color
        else
            R.color.error_net_color
        val level = if (timeout < 50) 6
        else if (timeout < 150) 5
        else if (timeout < 300) 4
        else if (timeout < 350) 3
        else if (timeout < 1000) 2
        else if (timeout < 5000) 1
        else
            0
        netStatus?.let {
            for (idx in 0..it.size - 1) {
                if (idx + 1 <= level) {
                    it[idx].backgroundColorResource = color
                } else {
                    it[idx].backgroundColorResource = R.color.active_net_color_inactive
                }
            }
        }
    }

    private fun getPercentProgress(timeout: Long?): Int {
        val to = timeout ?: 5000L
        return (((5000L - (to)) * 100) / 4950L).toInt()
    }

    /**
     * Does nothing when no fragment carries the dialPanel tag.
     */
    fun closeUpDialKeyboard() {
        val transaction = supportFragmentManager
        val dialFragment = transaction.findFragmentByTag("dialPanel")
        if (dialFragment != null) {
            isDialPanelOn = false
            supportFragmentManager.beginTransaction().hide(dialFragment).commit()
        }
    }

    /**
     * Flips isDialPanelOn and shows or hides the panel to match; without the fragment the flag is
     * left unchanged.
     */
    private fun switchUpDialKeyboard(mainActivity: MainActivity) {
        val transaction = supportFragmentManager
        val dialFragment = transaction.findFragmentByTag("dialPanel")
        if (dialFragment != null) {
            isDialPanelOn = !isDialPanelOn
            if (isDialPanelOn) {
                supportFragmentManager.beginTransaction().show(dialFragment).commit()
            } else {
                supportFragmentManager.beginTransaction().hide(dialFragment).commit()
            }
        }
    }

    /**
     * Only request 100 from checkAllPermissions is handled, whatever was granted. If overlays are
     * still blocked, a three-way dialog offers the settings screen (answered in onActivityResult),
     * a decline, or a permanent decline that sets ASK_FOR_OVERLAY false, after which
     * checkAlertWindowAllowed returns true.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            100 -> {
                getExternalKodDir()
                if (!checkAlertWindowAllowed(this)) {
                    val builder1 = AlertDialog.Builder(this)
                    builder1.setMessage(getString(R.string.overlay_permission_request))
                    builder1.setPositiveButton(R.string.overlay_permission_allow, { dialog, id ->
                        val int = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + this@MainActivity.packageName))
                        startActivityForResult(int, GAIN_OVERLAY_PERMISSION)
                        dialog.dismiss()
                    })
                    builder1.setNegativeButton(R.string.overlay_permission_decline, { dialog, id ->
                        Toast.makeText(this, R.string.overlay_permission_not_gained, Toast.LENGTH_SHORT).show()
                        dialog.dismiss()
                    })
                    builder1.setNeutralButton(R.string.overlay_permission_decline_forever, { dialog, id ->
                        preferences().edit().putBoolean(ASK_FOR_OVERLAY, false).apply()
                        Toast.makeText(this, R.string.overlay_permission_not_gained, Toast.LENGTH_LONG).show()
                        dialog.dismiss()
                    })

                    val alert11 = builder1.create()
                    alert11.show()
                    // Dialog buttons exist only after show, so they are centred afterwards.
                    val left = alert11.getButton(DialogInterface.BUTTON_POSITIVE).layoutParams as LinearLayout.LayoutParams
                    left.gravity = Gravity.CENTER
                    alert11.getButton(DialogInterface.BUTTON_POSITIVE).layoutParams = left

                    val neutral = alert11.getButton(DialogInterface.BUTTON_NEGATIVE).layoutParams as LinearLayout.LayoutParams
                    neutral.gravity = Gravity.CENTER
                    alert11.getButton(DialogInterface.BUTTON_NEGATIVE).layoutParams = neutral
                }
            }
        }
    }

    /**
     * Every activity result, whatever its request code, re-checks the overlay permission and
     * reports the outcome.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (checkAlertWindowAllowed(this)) {
            Toast.makeText(this, R.string.overlay_permission_gained, Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this, R.string.overlay_permission_not_gained, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The update runs only with storage write permission; startUpdate receives the progress dialog
     * to drive.
     */
    fun launchUpdate(forced: Boolean) {
        val updater = Updater(CPhoneApp.context, model)
        if (updaterDialog == null) {
            updaterDialog = indeterminateProgressDialog(R.string.updating) {
            }
            val hasPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            if (hasPermission) {
                updater.startUpdate(updaterDialog!!, forced)
            } else {
                val notFound = getString(R.string.need_storage_permission)
                Toast.makeText(this, notFound, Toast.LENGTH_SHORT).show()
            }
            updaterDialog = null
        }
    }

    /**
     * Handled items return true; import_contacts returns false and unknown items go to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
            R.id.blocking_setting -> {
                Navigator.toBlockingSettings(this)
            }
            R.id.dev_settings -> {
                Navigator.toAccountsScreen(this)
            }
            R.id.about -> {
                Navigator.toAboutScreen(this)
            }
            R.id.account_setting -> {
                Navigator.toAccountSettingsScreen(this, model.currentAccount?.id)
            }
            // Passing false forces the lock even if the PIN was already passed; without a
            // four-digit PIN this opens blocking settings instead.
            R.id.lock_screen -> {
                showLock(false)
            }
            R.id.chat_group -> {
                Navigator.toCreateGroupChat(this)
            }
            com.messenger.strim.R.id.call_group -> {
                Navigator.toCreateGroupChat(this, null, true)
            }
            R.id.file_manager -> {
                Navigator.toFileManager(this)
            }
            R.id.create_invitation -> {
                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.messenger.strim\n\n")
                    type = "text/plain"
                }
                val shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_invite_choose))
                startActivity(shareIntent)
            }
            R.id.invitations -> {
                Navigator.toInviteJournal(this)
            }
            R.id.update -> {
                launchUpdate(false)
            }
            R.id.import_contacts -> {
                // On success the contacts list is refreshed if a ContactsFragment is a child of
                // the fragment in fragment_container, and the imported count is toasted.
                model.importContacts({
                    val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)?.childFragmentManager?.fragments?.firstOrNull { it is ContactsFragment }
                    if (fragment is ContactsFragment)
                        fragment.notifyChange()

                    val msg = getString(R.string.contacts_imported, it)
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                }, {
                    Toast.makeText(this, R.string.contacts_import_error, Toast.LENGTH_SHORT).show()
                })
                return false
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
        return true
    }

    /**
     * Setting pinPassed keeps showLock(true) from re-locking on the next resume until the idle
     * timeout passes.
     */
    fun hideLock() {
        preferences().edit().putBoolean("pinPassed", true).apply()
        window.setSoftInputMode(savedResize ?: WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        savedResize = null
        hideSoftKeyboard()
        val layout = findViewById<LinearLayout>(R.id.lockScreen)
        layout.visibility = View.GONE
    }

    /**
     * An automatic call returns early only when the PIN was passed and either auto-block is off or
     * the timeout hasn't elapsed. With auto-block on and a 60 s timeout, an app closed 2 minutes
     * ago re-locks. The 200 ms delayed runnable saves the input mode and sets ADJUST_NOTHING
     * before raising the keyboard. Writing pinPassed false keeps the lock on the next resume if it
     * is left unfinished.
     */
    fun showLock(auto: Boolean) {
        val shared = preferences()
        val autoBlock = shared.getBoolean("autoBlockScreen", false)
        val pinPassed = shared.getBoolean("pinPassed", true)
        if (!autoBlock || !isBlockTimeoutPass()) {
            if (auto && pinPassed)
                return
        }
        val pinCode = shared.getString("pinCode", "")
        if (pinCode?.length == 4) {
            val layout = findViewById<LinearLayout>(R.id.lockScreen)
            layout.visibility = View.VISIBLE
            val lockError = findViewById<TextView>(R.id.lock_error)
            lockError.visibility = View.GONE
            pinHelper.setText("")
            pinHelper.pinOne.requestFocus()
            main_pin_view.postDelayed({
                savedResize = this@MainActivity.window.attributes.softInputMode
                this@MainActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
                showSoftKeyboard(pinHelper.pinOne)
            }, 200L)
            shared.edit().putBoolean("pinPassed", false).apply()
        } else {
            Navigator.toBlockingSettings(this)
        }
    }

    /**
     * The stored timeout gets a 300 ms margin, so a timeout of 0 still allows a pause of up to 300
     * ms without re-locking.
     */
    fun isBlockTimeoutPass(): Boolean {
        val shared = preferences()
        val lastClosed = shared.getLong("autoBlockAppClose", 0L)
        val iddle = shared.getLong("autoBlockScreenTimeout", 0L) + 300
        return System.currentTimeMillis() - lastClosed > iddle
    }

    /**
     * Hides the toolbar controls and drops the home button, leaving only the custom title.
     */
    fun setupToolbarTitleOnly() {
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(false)
            setDisplayShowHomeEnabled(false)
            title = null
        }
        drawer_layout?.closeDrawers()
        toolbar_controls?.visibility = View.GONE
    }

    /**
     * Like setupToolbarTitleOnly but shows the up arrow, which onOptionsItemSelected maps to
     * onBackPressed.
     */
    fun setupBackToolbar() {
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = null
        }
        drawer_layout?.closeDrawers()
        toolbar_controls?.visibility = View.GONE
    }

    /**
     * Undoes setupChatToolbar and the title-only modes: main toolbar and controls visible, chat
     * toolbar hidden, no home button.
     */
    fun restoreToolbar() {
        toolbar_main.visibility = View.VISIBLE
        toolbar_controls.visibility = View.VISIBLE
        chat_toolbar.visibility = View.GONE
        this.hideSoftKeyboard()
        supportActionBar?.apply {
            title = null
            setDisplayHomeAsUpEnabled(false)
            setDisplayShowHomeEnabled(false)
        }
    }

    /**
     * Starts from the back-arrow mode, then swaps the main toolbar content for the chat toolbar.
     */
    fun setupChatToolbar() {
        setupBackToolbar()
        toolbar_main?.visibility = View.GONE
        chat_toolbar?.visibility = View.VISIBLE
    }

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Titles go to the custom toolbar TextView; the action bar title is kept null everywhere in
     * this class.
     */
    override fun setTitle(title: CharSequence?) {
        (findViewById<TextView>(R.id.custom_toolbar_title))?.text = title
    }

    override fun setTitle(titleId: Int) {
        (findViewById<TextView>(R.id.custom_toolbar_title))?.setText(titleId)
    }

    /**
     * Shared with other code so permission and overlay checks can run without an instance.
     */
    companion object {

        /**
         * Request code used when opening the overlay settings screen.
         */
        const val GAIN_OVERLAY_PERMISSION: Int = 200


        /**
         * Preference key; when false, overlay checks are skipped and treated as allowed.
         */
        const val ASK_FOR_OVERLAY = "askOverlay"


        /**
         * Requests all six permissions together if any is missing or overlays are blocked, and
         * then returns false. When only the overlay is missing, the already granted permissions
         * come back at once, which still reaches the overlay prompt for code 100. Below Android M
         * nothing is requested.
         */
        fun checkAllPermissions(activity: Activity): Boolean {
            val needPermissions = arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_CONTACTS
            )

            if (activity.checkPermission(needPermissions[0]) != PackageManager.PERMISSION_GRANTED ||
                    activity.checkPermission(needPermissions[1]) != PackageManager.PERMISSION_GRANTED ||
                    activity.checkPermission(needPermissions[2]) != PackageManager.PERMISSION_GRANTED ||
                    activity.checkPermission(needPermissions[3]) != PackageManager.PERMISSION_GRANTED ||
                    activity.checkPermission(needPermissions[4]) != PackageManager.PERMISSION_GRANTED ||
                    activity.checkPermission(needPermissions[5]) != PackageManager.PERMISSION_GRANTED ||
                    checkAlertWindowAllowed(activity) == false) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activity.requestPermissions(needPermissions, 100)
                }
                return false
            }
            return true
        }

        /**
         * Below Android O, or once the user has opted out, this returns true. Outside a binder
         * call, Binder.getCallingUid returns this app's own uid, so the app-op check applies to
         * this package.
         */
        fun checkAlertWindowAllowed(context: Context): Boolean {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) &&
                    context.preferences().getBoolean(ASK_FOR_OVERLAY, true)) {
                val manager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
                val isAllowed = manager.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(),
                        context.packageName)
                return isAllowed == AppOpsManager.MODE_ALLOWED
            } else
                return true
        }
    }
}
