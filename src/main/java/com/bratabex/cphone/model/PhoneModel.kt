/*
 * Declares the app-level model behind the UI. It holds the current activity, service, video
 * surfaces and ringtone, the contacts and their lookups, and the accounts, with the active one
 * observable through activeAccountObserver. It also covers invitations, key import, export and
 * merging, and control of the transport. Connection state comes in through onConnectionInfo as
 * NetInfo and goes out through netObserver. Most background operations report through optional
 * success and error callbacks rather than return values.
 */
package com.bratabex.cphone.model

import android.app.Activity
import android.view.SurfaceHolder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bratabex.cphone.CPhoneService
import com.bratabex.cphone.entity.CPAccount
import com.bratabex.cphone.entity.CPContact
import com.bratabex.cphone.entity.CPInvitation
import com.bratabex.cphone.ui.MainActivity
import com.bratabex.cphone.ui.conversation.CPRingtone
import ru.teltanex.cphone.appclient.messages.dto.json.UserDto
import java.io.IOException

interface PhoneModel {
    var activity: MainActivity?
    var service: CPhoneService?
    var inDisplay: SurfaceHolder?
    var previewDisplay: SurfaceHolder?
    val ringtone: CPRingtone
    fun getContactByNumber(number: String?): CPContact?
    fun getContactName(number: String): String?
    fun getContact(id: Long): CPContact?
    val isActivityAlive: Boolean
    val isInBackground: Boolean

    val contacts: List<CPContact>
    val onContactObserver: MutableLiveData<CPContact>

    fun getAccount(accountId: Long?): CPAccount?
    fun setActiveAccountById(id: Long?)

    val accounts: List<CPAccount>
    val currentAccount: CPAccount?
    val activeAccount: CPAccount?
    val activeAccountObserver: LiveData<CPAccount>
    fun isActiveAccount(): Boolean

    fun updateAccount(activeAccount: CPAccount?)
    /**
     * Returns a nullable Long, so callers must handle null; setInvitation does the same.
     */
    fun addAccount(account: CPAccount): Long?
    fun getUserContacts(filter: String? = null): List<CPContact>
    fun countContacts(): Int
    fun addContact(contact: CPContact)
    fun deleteContact(contact: CPContact?)
    fun hideContacts(contacts: List<CPContact>)
    fun startAccount(accountId: Long?)
    fun deleteAccount(account: Long?)
    fun deleteContacts(contacts: List<CPContact>)

    fun addContact(userDto: UserDto, isUserContact: Boolean)
    fun importContacts(success: ((String) -> Unit)? = null, errorCallback: ((Throwable) -> Unit)? = null)
    fun dropOpenKeys()
    fun privateKeyDuration(): Long?
    fun exportAccountData(success: (() -> Unit)?, errorCallback: (() -> Unit)?)
    /**
     * Declared to throw IOException besides reporting through errorCallback, so callers need to
     * handle both paths.
     */
    @Throws(IOException::class)
    fun fetchAllKeysIfNeed(success: ((String) -> Unit)? = null, errorCallback: ((Throwable) -> Unit)? = null)
    fun setInvitation(cpInvitation: CPInvitation): Long?
    fun getInvitations(): List<CPInvitation>
    fun deleteInvitation(cpInvitation: CPInvitation)
    fun stopTransport()
    val netObserver: LiveData<NetInfo>
    /**
     * Same type and name as NetInfo.connectionStatistics, a LongArray of connection timings.
     */
    val connectionStatistics: LongArray
    fun onConnectionInfo(info: NetInfo)
    fun sendWentToBackground()
    fun sendReturnedToForeground()
    fun sendClientData(firebaseToken: String, clientVersion: String)
    fun isPublicKeysEmpty(): Boolean

    /**
     * Unlike the other key operations, this one takes an Activity, and both of its callbacks
     * default to null.
     */
    fun mergeOpenKeysWithDialog(
        activity: Activity,
        success: (() -> Unit)? = null,
        errorCallback: ((Throwable) -> Unit)? = null
    )

}
