/*
 * Acts as the app-wide phone model: it tracks the active account, a contacts cache, network info
 * and key-update state, and links the repository, the transport and CPhoneService. The constructor
 * creates its own lifecycle and observes activeAccountObserver with it, so each account posted by
 * setActiveAccountById later restarts or stops the service through updateAccount. Contacts are
 * loaded lazily into an id-keyed map; every write goes to the repository first and then to the
 * map, under the map's lock. Key-related operations share the keysUpdating flag and
 * lastKeysUpdate, which block them for up to 40 seconds while a key fetch runs.
 */
package com.bratabex.cphone.model

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.view.SurfaceHolder
import android.widget.Toast

import androidx.lifecycle.GenericLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.google.gson.Gson
import com.bratabex.cphone.CPhoneApp
import com.bratabex.cphone.CPhoneService
import com.bratabex.cphone.R
import com.bratabex.cphone.data.CPhoneSettings
import com.bratabex.cphone.data.KeysRepository
import com.bratabex.cphone.data.Repository
import com.bratabex.cphone.entity.CPAccount
import com.bratabex.cphone.entity.CPContact
import com.bratabex.cphone.entity.CPExportData
import com.bratabex.cphone.entity.CPInvitation
import com.bratabex.cphone.transport.base64PrivateKey
import com.bratabex.cphone.transport.importPublicKey
import com.bratabex.cphone.transport.initKeyData
import com.bratabex.cphone.transport.privateKeys
import com.bratabex.cphone.transport.publicKeys
import com.bratabex.cphone.transport.Transport
import com.bratabex.cphone.ui.MainActivity
import com.bratabex.cphone.ui.conversation.CPRingtone
import com.bratabex.cphone.utils.ContactsImport
import com.bratabex.cphone.utils.Updater
import com.bratabex.cphone.utils.ZipUtils
import com.bratabex.cphone.utils.dismissDialog
import com.bratabex.cphone.utils.getExternalKodDir
import com.bratabex.cphone.utils.getInternalKodDir
import com.bratabex.cphone.utils.getResourceString
import com.bratabex.cphone.utils.launch

import dagger.Lazy

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.io.OutputStreamWriter

import javax.inject.Inject

import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.runOnUiThread

import ru.teltanex.cphone.appclient.messages.dto.json.UserDto

class CPhoneModel(
    private val applicationContext: CPhoneApp,
    val settings: CPhoneSettings,
    private val repository: Repository,
    override val ringtone: CPRingtone,
    val transport: Transport
) : PhoneModel, LifecycleOwner {

    /**
     * Class simple name used as the log tag in every Log call here.
     */
    @JvmField
    val TAG: String = this.javaClass.simpleName

    /**
     * Each non-null assignment adds a new observer to that activity. Pause and resume toggle
     * isActivityAlive, and destroy clears the field by calling this setter with null, which adds
     * no observer.
     */
    override var activity: MainActivity? = null
        set(value) {
            field = value
            if (value !== null) {
                value!!.lifecycle.addObserver(object : GenericLifecycleObserver {
                    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
                        if (event == Lifecycle.Event.ON_PAUSE) {
                            isActivityAlive = false
                        }
                        if (event == Lifecycle.Event.ON_DESTROY) {
                            activity = null
                        }
                        if (event == Lifecycle.Event.ON_RESUME) {
                            isActivityAlive = true
                        }
                    }
                })
            }
        }
    override var previewDisplay: SurfaceHolder? = null
    override var inDisplay: SurfaceHolder? = null
    override var service: CPhoneService? = null
    override var isActivityAlive = false
    /**
     * Filled by appComponent.inject in the constructor; get() resolves the ChatModel only when
     * mergeOpenKeysWithDialog first needs it.
     */
    @Inject lateinit
    var chatModel: Lazy<ChatModel>

    /**
     * Backs getLifecycle; the constructor moves it to STARTED so observers registered with this
     * model become active.
     */
    private val lifecycleRegistry: LifecycleRegistry

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    /**
     * Fed only through onConnectionInfo with postValue, so observers receive values on the main
     * thread.
     */
    override val netObserver = MutableLiveData<NetInfo>()
    /**
     * Falls back to three zero counters until the first NetInfo is posted.
     */
    override val connectionStatistics get() = netObserver.value?.connectionStatistics ?: LongArray(3)
    override val activeAccountObserver = MutableLiveData<CPAccount>()
    override val onContactObserver = MutableLiveData<CPContact>()

    override var activeAccount: CPAccount? = null
    override var isInBackground: Boolean = false
        private set
    /**
     * Built on first access from repository contacts; contacts without an id are dropped, and the
     * LinkedHashMap keeps repository order for lookups that take the first match.
     */
    private val contactsCache by lazy {
        repository.getContacts().mapNotNull { contact ->
            contact.id?.let { Pair(it, contact) }
        }.toMap(LinkedHashMap())
    }

    /**
     * The registry must exist before observe(this) is called, and STARTED is set after it so the
     * observer becomes active; the account post that follows then reaches updateAccount.
     */
    init {
        lifecycleRegistry = LifecycleRegistry(this)

        applicationContext.appComponent.inject(this)

        initKeyData(applicationContext, repository as KeysRepository)

        activeAccountObserver.observe(this, Observer<CPAccount> {
            launch {
                updateAccount(it)
            }
        })

        lifecycleRegistry.markState(Lifecycle.State.STARTED)
        setActiveAccountById(settings.getActiveAccount())

        isInBackground = true
    }

    /**
     * Synchronized so that two account changes cannot interleave their stop and start steps. A
     * null account only stops the service; any other account stops it first so startService, which
     * returns early while service is set, actually starts a new one.
     */
    @Synchronized
    override fun updateAccount(activeAccount: CPAccount?) {
        Log.i(TAG, "starting account ${activeAccount?.login}")
        if (activeAccount === null) {
            stopService()
        } else {
            stopService()
            startService(applicationContext)
        }
    }

    private fun startService(context: Context) {
        if (service !== null) {
            return
        }
        val intent = Intent(context, CPhoneService::class.java)
        // From Android O onward a service started from the background must be started with
        // startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
    }

    /**
     * Removes the notification together with the foreground state, then clears the reference so
     * the next startService call goes ahead.
     */
    private fun stopService() {
        service?.run {
            stopForeground(true)
            stopSelf()
        }
        service = null
    }

    /**
     * The id is saved to settings even when no account matches it. For a deleted account's id,
     * activeAccount becomes null and null is posted, which makes updateAccount stop the service.
     */
    override fun setActiveAccountById(id: Long?) {
        settings.setActiveAccount(id)
        val account = repository.getAccount(id)
        if (account != null) {
            activeAccountObserver.postValue(account)
            activeAccount = account
            if (account.login != null) {
                account.password
            }
        }
        if (account === null) {
            activeAccount = null
            activeAccountObserver.postValue(account)
        }
    }

    /**
     * Falls back to the first stored account when none is active.
     */
    override val currentAccount: CPAccount?
        get() = activeAccount ?: accounts.firstOrNull()

    /**
     * Returns the age in milliseconds of the active login's stored private key, for example 1000
     * for a key stamped one second ago; null when there is no account, login or key.
     */
    override fun privateKeyDuration(): Long? {
        return activeAccount?.login?.let {
            (repository as KeysRepository).getPrivateKey(it)?.timeStamp
        }?.let {
            System.currentTimeMillis() - it
        }
    }

    /**
     * The transport starts only when the stored account has both a login and a password; otherwise
     * nothing happens.
     */
    override fun startAccount(accountId: Long?) {
        repository.getAccount(accountId)?.also {
            if (it.login != null && it.password != null) {
                transport.startAccount(it.login!!, it.password!!)
            }
        }
    }

    override fun stopTransport() {
        transport.shutDown()
    }

    override fun addAccount(account: CPAccount): Long? {
        return repository.setAccount(account)
    }

    override fun getAccount(accountId: Long?): CPAccount? {
        return repository.getAccount(accountId)
    }

    override val accounts: List<CPAccount>
        get() = repository.getAccounts()

    override fun getInvitations(): List<CPInvitation> {
        return repository.getInvitations()
    }

    override fun deleteInvitation(cpInvitation: CPInvitation) {
        repository.deleteInvitation(cpInvitation)
    }

    override fun deleteAccount(account: Long?) {
        repository.deleteAccount(account)
    }

    override fun setInvitation(cpInvitation: CPInvitation): Long? {
        return repository.setInvitation(cpInvitation)
    }

    /**
     * The literal "SYSTEM@xxx" maps to a localized system-chat name; any other number is looked up
     * in the cache.
     */
    override fun getContactName(number: String): String? {
        return if (number == "SYSTEM@xxx")
            getResourceString(R.string.system_chat_name)
        else
            getContactByNumber(number)?.name
    }

    /**
     * The repository write and the cache update share one lock. When setContact returns null, the
     * cache and observers are left unchanged.
     */
    override fun addContact(contact: CPContact) {
        synchronized(contactsCache) {
            val id = repository.setContact(contact)
            if (id != null) {
                contactsCache[id] = contact
                onContactObserver.postValue(contact)
            }
        }
    }

    /**
     * An existing contact is the cached object itself and is changed in place before it is saved.
     * Example: an existing user contact named "A" receiving server data with firstName "B" and
     * isUserContact false keeps "A" and stays a user contact; fields that are null are still
     * filled. The server's public key is imported before the contact is saved.
     */
    override fun addContact(contactDao: UserDto, isUserContact: Boolean) {
        val userContact = getContactByNumber(contactDao.userName)
        val insert = userContact?.isUserContact ?: false
        val update = userContact ?: CPContact()
        // an existing user contact keeps its own values when the data comes from the server
        val keep = insert && !isUserContact
        update.name = if (keep && update.name != null) update.name else contactDao.firstName
        update.surname = if (keep && update.surname != null) update.surname else contactDao.lastName
        update.email = if (keep && update.email != null) update.email else contactDao.email
        update.phone = if (keep && update.phone != null) update.phone else contactDao.phone
        update.number = contactDao.userName
        update.isUserContact = isUserContact || insert
        importPublicKey(contactDao.userName, contactDao.publicKey)
        addContact(update)
    }

    /**
     * Reads the map without the lock the writers take.
     */
    override fun getContact(id: Long): CPContact? {
        return contactsCache[id]
    }

    /**
     * Linear scan returning the first contact whose number equals the argument in cache order; a
     * null number matches only contacts with a null number.
     */
    override fun getContactByNumber(number: String?): CPContact? {
        return synchronized(contactsCache) {
            contactsCache.values.firstOrNull {
                number == it.number
            }
        }
    }

    override val contacts: List<CPContact>
        get() = synchronized(contactsCache) { ArrayList(contactsCache.values) }

    /**
     * Returns an empty list while no account is active. A null or empty filter matches all; names
     * and surnames match case-insensitively, phone and email case-sensitively. For example, "an"
     * matches the name "Anna". Only user contacts with a non-blank name are kept, and the result
     * is sorted by name.
     */
    override fun getUserContacts(filter: String?): List<CPContact> {
        if (activeAccount === null)
            return emptyList()
        return synchronized(contactsCache) { contactsCache.values.filter { contact: CPContact ->
            if (filter === null || filter.isEmpty() ||
                contact.name !== null && contact.name!!.contains(filter, true) ||
                contact.surname !== null && contact.surname!!.contains(filter, true) ||
                contact.phone !== null && contact.phone!!.contains(filter) ||
                contact.email !== null && contact.email!!.contains(filter)
            )
                contact.name !== null && !contact.name!!.isBlank() && contact.isUserContact
            else
                false
        } }.sortedBy { it.name }
    }

    /**
     * Counts every cached contact, hidden ones included.
     */
    override fun countContacts(): Int {
        return contactsCache.size
    }

    /**
     * A contact without an id is still passed to the repository but leaves the cache as it is.
     */
    override fun deleteContact(contact: CPContact?) {
        synchronized(contactsCache) {
            repository.deleteContact(contact)
            contact?.id?.let { contactsCache.remove(it) }
        }
    }

    /**
     * Rebuilds an exportData folder in external storage and copies the internal app folder into
     * it. It then writes accountData.json holding the first stored account, that account's private
     * key in base64 and all contacts, chats and messages, and zips the folder. No accounts, an
     * existing JSON file, a missing private key or a failed base64 encoding each end with
     * errorCallback.
     */
    override fun exportAccountData(success: (() -> Unit)?, errorCallback: (() -> Unit)?) {
        try {
            val externalDir = getExternalKodDir()
            val copyDirFrom = File(externalDir, "exportData")

            copyDirFrom.deleteRecursively()
            copyDirFrom.mkdir()

            val copyDirTo = getInternalKodDir(applicationContext)
            copyDirTo.copyRecursively(target = copyDirFrom, overwrite = true)

            val f = File(copyDirFrom, "accountData.json")
            val accounts = repository.getAccounts()

            if (accounts.isEmpty()) {
                return errorCallback?.invoke() ?: Unit
            }

            if (!f.createNewFile()) {
                return errorCallback?.invoke() ?: Unit
            }

            // Only the first account from the repository is exported, whichever account is active.
            val exportAccount = accounts.first()

            val privateKey = privateKeys[exportAccount.login]
                ?: return errorCallback?.invoke() ?: Unit

            val exportPrivateKey = base64PrivateKey(privateKey)
                ?: return errorCallback?.invoke() ?: Unit

            val exportData = CPExportData(
                exportAccount,
                exportPrivateKey,
                repository.getContacts(),
                repository.getChats(),
                repository.getMessages()
            )

            val os: OutputStream = FileOutputStream(f)
            // The use block closes the writer and the FileOutputStream under it before the folder
            // is zipped.
            OutputStreamWriter(os, "UTF-8").use {
                Gson().toJson(exportData, it)
            }

            // The archive sits beside the folder with a .zip suffix, and the plain folder is removed
            // once zipped; any throwable here or above goes to errorCallback.
            ZipUtils.zipFileAtPath(copyDirFrom.absolutePath, copyDirFrom.absolutePath + ".zip")
            copyDirFrom.deleteRecursively()
            success?.invoke()
        } catch (t: Throwable) {
            Log.e(TAG, t.message, t)
            errorCallback?.invoke()
        }
    }

    /**
     * Removes from the repository and from the cache under one lock; contacts without an id are
     * skipped in the cache only.
     */
    override fun deleteContacts(contacts: List<CPContact>) {
        synchronized(contactsCache) {
            repository.deleteContacts(contacts)
            contacts.forEach {
                val id = it.id
                if (id != null) {
                    contactsCache.remove(id)
                }
            }
        }
    }

    /**
     * Hiding keeps the contact in the cache and repository and only clears its user flag, so
     * getUserContacts stops returning it.
     */
    override fun hideContacts(contacts: List<CPContact>) {
        contacts.forEach {
            it.isUserContact = false
            this.addContact(it)
        }
    }

    override fun isPublicKeysEmpty(): Boolean {
        return (repository as KeysRepository).getPublicKeys().isEmpty()
    }

    override fun onConnectionInfo(info: NetInfo) {
        netObserver.postValue(info)
    }

    override fun isActiveAccount(): Boolean {
        return settings.isActiveAccount()
    }

    @JvmField
    var keysDialog: ProgressDialog? = null

    /**
     * While a key update is within its timeout, this only shows a toast; otherwise it clears both
     * stored and in-memory public keys.
     */
    override fun dropOpenKeys() {
        if (checkKeysTimeout()) {
            applicationContext.runOnUiThread {
                val string = applicationContext
                    .getString(R.string.updating_in_progress)
                val toast = Toast.makeText(this, string, Toast.LENGTH_LONG)
                toast.show()
            }
            return
        }
        (repository as KeysRepository).clearPublicKeys()
        publicKeys.clear()
    }

    /**
     * Shows a single non-cancellable progress dialog while the chat list of the active account
     * syncs. keysDialog is checked again on the UI thread because the posted block may run after
     * another call has already opened one. Both callbacks clear the field in finally so a later
     * call can open a new dialog even if dismissing throws.
     */
    @Synchronized
    override fun mergeOpenKeysWithDialog(
        activity: Activity,
        success: (() -> Unit)?,
        errorCallback: ((Throwable) -> Unit)?
    ) {
        if (checkKeysTimeout()) {
            applicationContext.runOnUiThread {
                val string = applicationContext
                    .getString(R.string.updating_in_progress)
                val toast = Toast.makeText(this, string, Toast.LENGTH_LONG)
                toast.show()
            }
            return
        }
        if (keysDialog === null && !activity.isDestroyed) {
            activity.runOnUiThread {
                try {
                    if (keysDialog !== null)
                        return@runOnUiThread
                    keysDialog = activity.indeterminateProgressDialog(R.string.chat_update_sync) {
                        this.setCancelable(false)
                    }
                    activeAccount?.also { account ->
                        chatModel.get().syncChatList(account,
                            {
                                try {
                                    dismissDialog(keysDialog)
                                } finally {
                                    keysDialog = null
                                }
                                success?.invoke()
                            },
                            {
                                try {
                                    dismissDialog(keysDialog)
                                } finally {
                                    keysDialog = null
                                }
                                errorCallback?.invoke(it)
                            }
                        )
                    }
                } catch (t: Throwable) {
                    Log.e(TAG, t.message, t)
                    errorCallback?.invoke(t)
                    keysDialog?.dismiss()
                    keysDialog = null
                }
            }
        }
    }

    /**
     * Volatile because the updater's callbacks clear it from other threads.
     */
    @Volatile
    private var keysUpdating = false

    private var lastKeysUpdate = 0L

    /**
     * True only when an update is flagged and began less than 40 seconds ago. Started 10 seconds
     * ago gives true; a flag still set after 50 seconds gives false, so a stuck update stops
     * blocking callers.
     */
    fun checkKeysTimeout(): Boolean {
        return keysUpdating && (System.currentTimeMillis() - lastKeysUpdate < KEYS_UPDATE_TIME_OUT)
    }

    /**
     * While another fetch is within its timeout, success is reported at once with an empty string.
     */
    @Throws(IOException::class)
    override fun fetchAllKeysIfNeed(success: ((String) -> Unit)?, errorCallback: ((Throwable) -> Unit)?) {
        if (checkKeysTimeout()) {
            success?.invoke("")
            return
        }
        // The flag and timestamp are set before the public-key check; when keys already exist
        // the flag is cleared and success reports an empty string.
        keysUpdating = true
        lastKeysUpdate = System.currentTimeMillis()
        // Only an empty public-key store triggers the archive update; its success message is the
        // localized updating_from_archive string.
        if ((repository as KeysRepository).getPublicKeys().isEmpty()) {
            val updater = Updater(applicationContext, this)
            updater.updateKeysFromArchive(repository,
                {
                    keysUpdating = false
                    success?.invoke(applicationContext.getString(R.string.updating_from_archive))
                },
                {
                    keysUpdating = false
                    errorCallback?.invoke(it)
                }
            )
        } else {
            keysUpdating = false
            success?.invoke("")
        }
    }

    /**
     * After the import, contacts are reloaded and only new ids are added, so cached objects others
     * may hold are not replaced.
     */
    override fun importContacts(success: ((String) -> Unit)?, errorCallback: ((Throwable) -> Unit)?) {
        ContactsImport.importContacts(applicationContext, repository, {
            synchronized(contactsCache) { repository.getContacts().forEach { c -> c.id?.let { contactsCache.putIfAbsent(it, c) } } }
            success?.invoke(it)
        }, errorCallback)
    }

    override fun sendClientData(firebaseToken: String, clientVersion: String) {
        transport.sendClientData(firebaseToken, clientVersion)
    }

    /**
     * isInBackground follows the last notice sent to the transport; the constructor starts it as
     * true.
     */
    override fun sendWentToBackground() {
        transport.sendWentToBackground()
        isInBackground = true
    }

    override fun sendReturnedToForeground() {
        transport.sendReturnedToForeground()
        isInBackground = false
    }

    companion object {
        /**
         * Window in milliseconds, that is 40 seconds, used by checkKeysTimeout.
         */
        private const val KEYS_UPDATE_TIME_OUT = 40_000L
    }
}
