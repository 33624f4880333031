package com.bratabex.cphone

import com.bratabex.cphone.data.CPhoneSettings
import com.bratabex.cphone.di.CPAppComponent
import com.bratabex.cphone.di.DaggerCPAppComponent
import com.bratabex.cphone.model.IChatModel
import com.bratabex.cphone.model.Phone
import com.bratabex.cphone.model.PhoneModel
import com.bratabex.cphone.ui.conversation.CPRingtone
import com.bratabex.cphone.utils.CustomizedExceptionHandler
import com.bratabex.cphone.utils.clearDir
import com.bratabex.cphone.utils.getSize
import dagger.android.AndroidInjector
import dagger.android.support.DaggerApplication
import java.io.File
import javax.inject.Inject

/**
 * The application: builds the Dagger component, whose models start the active account's
 * connection, and installs the crash-report handler.
 */
class CPhoneApp : DaggerApplication() {

    companion object {
        /**
         * Set before super.onCreate(), which injects the models that read it.
         */
        lateinit var context: CPhoneApp
    }

    @Inject
    lateinit var appComponent: CPAppComponent
    @Inject
    lateinit var model: PhoneModel
    @Inject
    lateinit var phone: Phone
    @Inject
    lateinit var chatModel: IChatModel
    @Inject
    lateinit var settings: CPhoneSettings
    @Inject
    lateinit var ringtone: CPRingtone

    /**
     * The push-messaging token. Push messaging is an outside service that is not part of this
     * build, so there is no token and nothing is sent for it.
     */
    private var firebaseToken: String? = null
    private var firebaseTokenSent = false

    /**
     * The folder that replaces the internal cache when internal storage runs low.
     */
    private var movedCacheDir: File? = null

    /**
     * The running account's engine as MainActivity drives it: the model holds its account and
     * connection; the app's cache, where downloads such as chat histories land, can be moved.
     */
    val engine: Engine? get() = if (::model.isInitialized) Engine() else null

    inner class Engine {
        val accountID: String? get() = model.activeAccount?.login

        fun onDestroy() = model.stopTransport()

        /**
         * Moves the cache to [dir]; what is already there beyond [maxBytes] is cleared.
         */
        fun setCacheDirectory(dir: File, maxBytes: Int) {
            if (getSize(dir) > maxBytes) clearDir(dir)
            movedCacheDir = dir
        }

        fun setDownloadsDirectory(dir: File) {
            movedCacheDir = dir
        }
    }

    override fun onCreate() {
        context = this
        Thread.setDefaultUncaughtExceptionHandler(CustomizedExceptionHandler(this))
        super.onCreate()
    }

    override fun getCacheDir(): File = movedCacheDir ?: super.getCacheDir()

    override fun applicationInjector(): AndroidInjector<out DaggerApplication> =
        DaggerCPAppComponent.builder().create(this)

    /**
     * Starts the active account's connection (through the service that holds it) unless it runs.
     */
    fun ensureCurrentAccountStarted() {
        if (model.service == null) {
            model.activeAccount?.let { model.updateAccount(it) }
        }
    }

    fun getFirebaseToken(): String? = firebaseToken

    fun isFirebaseTokenSent(): Boolean = firebaseTokenSent

    fun setFirebaseTokenSent(sent: Boolean) {
        firebaseTokenSent = sent
    }
}
