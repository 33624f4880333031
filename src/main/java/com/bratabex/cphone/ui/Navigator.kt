/*
 * Routes the app between screens: most methods build a fragment, put its arguments in a Bundle and
 * pass it to replace or add, which swap it into MainActivity's fragment_container. add wraps
 * replace and, if the swap throws IllegalStateException, defers it until the activity's next
 * onStart. Call screens run in IncomingPhoneCallActivity, which is started by Intent and whose
 * fragments replaceIncoming swaps in a separate container. The only mutable state is callType,
 * which is written just before each call Intent is built.
 */
package com.bratabex.cphone.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.bratabex.cphone.R
import com.bratabex.cphone.entity.CPContact
import com.bratabex.cphone.entity.CPInvitation
import com.bratabex.cphone.model.PhoneModel
import com.bratabex.cphone.transport.usersList
import com.bratabex.cphone.ui.about.AboutFragment
import com.bratabex.cphone.ui.acount.AccountSettingsFragment
import com.bratabex.cphone.ui.acount.AccountsFragment
import com.bratabex.cphone.ui.blocking.BlockingSettingsFragment
import com.bratabex.cphone.ui.chat.ChatFragment
import com.bratabex.cphone.ui.chat.ShareFragment
import com.bratabex.cphone.ui.contacts.ContactSettingsScreenFragment
import com.bratabex.cphone.ui.contacts.ContactsSelectFragment
import com.bratabex.cphone.ui.contacts.SearchContactsFragment
import com.bratabex.cphone.ui.conversation.GroupCallFragment
import com.bratabex.cphone.ui.conversation.IncomingPhoneCallActivity
import com.bratabex.cphone.ui.conversation.PhoneCallFragment
import com.bratabex.cphone.ui.conversation.RecordDialog
import com.bratabex.cphone.ui.conversation.VideoCallFragment
import com.bratabex.cphone.ui.main.MainPagerFragment
import com.bratabex.cphone.ui.registration.InviteFragment
import com.bratabex.cphone.ui.registration.InviteJournalFragment
import com.bratabex.cphone.ui.registration.LoginFragment
import com.bratabex.cphone.ui.registration.RegistrationFragment
import com.bratabex.cphone.ui.viewer.FileViewer
import com.bratabex.cphone.ui.viewer.ViewerActivity
import com.bratabex.cphone.utils.ShareContainer

import java.io.File

object Navigator {
    val TAG = Navigator::class.java.simpleName

    private const val VIDEO_CALL = "VIDEO_CALL"
    private const val AUDIO_CALL = "AUDIO_CALL"

    /**
     * Holds 0 after toPhoneCallScreen and 1 after toCallVideoScreen, and is sent as the CALL_TYPE
     * extra of that Intent.
     */
    private var callType = 0

    /**
     * Returns silently unless the activity is a MainActivity, so screens opened from other
     * activities are ignored.
     */
    private fun replace(activity: AppCompatActivity, f: Fragment, tag: String? = null, withBack: Boolean = false) {
        val a = activity as? MainActivity ?: return
        a.closeUpDialKeyboard()

        val fragmentManager = a.supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.fragment_container, f, tag)
        // With withBack false, every entry is popped first; the pop is queued before the commit,
        // so it runs first. For example, a stack of Chat and About plus a MainPagerFragment leaves
        // MainPagerFragment as the only entry.
        if (!withBack && fragmentManager.backStackEntryCount > 0) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        // The entry is named after the fragment's class, which is the name toAccountsScreen looks
        // for at the top of the stack.
        transaction.addToBackStack(f::class.java.simpleName)
        // commitAllowingStateLoss lets the swap go ahead after the activity's state has been
        // saved, instead of throwing.
        transaction.commitAllowingStateLoss()
    }

    private fun add(activity: AppCompatActivity, f: Fragment, tag: String? = null, withBack: Boolean = false) {
        val a = activity as? MainActivity ?: return
        // Only IllegalStateException is caught; any other exception from replace reaches the
        // caller.
        try { replace(activity, f, tag, withBack) } catch (ex: java.lang.IllegalStateException) {
            // The transaction is not allowed right now; retry once the activity is started again
            a.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onStart(owner: LifecycleOwner) {
                    Log.d(TAG, "Activity returned from background")
                    a.closeUpDialKeyboard()
                    (activity as MainActivity).supportFragmentManager.beginTransaction().replace(R.id.fragment_container, f, tag).addToBackStack(null).commit()
                }
            })
        }
    }

    fun toSearchContactsScreen(activity: AppCompatActivity) =
        add(activity, SearchContactsFragment(), withBack = true)

    fun toContactsScreen(activity: AppCompatActivity) {

        val mainFr = MainPagerFragment()
        val bundle = Bundle()
        // MainPagerFragment reads the target from its arguments under lastTarget;
        // toLastCallsScreen and toChatListScreen differ only in the target they store.
        bundle.putSerializable(MainPagerFragment.lastTarget, NavigatorTarget.ContactsScreen)
        mainFr.arguments = bundle

        // Passing withBack false clears the stack, so this screen becomes the root.
        replace(activity, mainFr, withBack = false)
    }

    fun toLastCallsScreen(activity: AppCompatActivity) {
        val mainFr = MainPagerFragment()
        val bundle = Bundle()
        bundle.putSerializable(MainPagerFragment.lastTarget, NavigatorTarget.LastCallsScreen)
        mainFr.arguments = bundle

        replace(activity, mainFr, withBack = false)
    }

    fun toBlockingSettings(activity: AppCompatActivity) =
        add(activity, BlockingSettingsFragment(), null, false)

    fun toBlockingSettingsMain(activity: AppCompatActivity) =
        add(activity, BlockingSettingsFragment(), null, false)

    fun toLoginScreen(activity: AppCompatActivity) =
        add(activity, LoginFragment(), null, true)

    fun toCreateGroupChat(activity: AppCompatActivity, chatId: Long? = null, call: Boolean = false) =
        add(activity, ContactsSelectFragment().also {
            val args = Bundle()
            // existed_chat is stored only for a non-null chatId, so its absence marks a new chat;
            // group_call is always present.
            chatId?.let {
                args.putLong("existed_chat", it)
            }
            args.putBoolean("group_call", call)
            it.arguments = args
        }, null, true)

    fun toCreateSingleChat(activity: AppCompatActivity) =
        add(activity, ContactsSelectFragment().also { it.arguments = Bundle().also { it.putBoolean("singleChat", true) } }, null, true)

    fun toCreateSingleCall(activity: AppCompatActivity) =
        add(activity, ContactsSelectFragment().also { it.arguments = Bundle().also { it.putBoolean("singleCall", true) } }, null, true)

    fun toAccountSettingsScreen(activity: AppCompatActivity, id: Long?): AccountSettingsFragment {
        val fragment = AccountSettingsFragment.newInstance(id)
        add(activity, fragment, null, true)

        return fragment
    }

    /**
     * Skips navigation when AccountsFragment is already on top, so repeated calls do not stack
     * duplicate copies.
     */
    fun toAccountsScreen(activity: AppCompatActivity) {
        var go = true
        try {
            val fm = activity.supportFragmentManager
            if (fm.backStackEntryCount >= 1) {
                val backEntry = fm.getBackStackEntryAt(fm.backStackEntryCount - 1)
                // The comparison is case-sensitive; an entry with a null name does not match, so
                // navigation goes ahead.
                go = !backEntry.name.equals(AccountsFragment::class.java.simpleName, false)
            }
        } catch (ex: Throwable) {
            Log.w(TAG, ex.message, ex)
        }

        if (go)
            add(activity, AccountsFragment.newInstance(), withBack = true)
    }

    fun toChatListScreen(activity: AppCompatActivity) {
        val mainFr = MainPagerFragment()
        val bundle = Bundle()
        bundle.putSerializable(MainPagerFragment.lastTarget, NavigatorTarget.ChatListScreen)
        mainFr.arguments = bundle

        replace(activity, mainFr, withBack = false)
    }

    fun toShareScreen(activity: AppCompatActivity, data: ArrayList<ShareContainer>) =
        replace(activity, ShareFragment.newInstance(data), withBack = true)

    fun toChatScreen(activity: AppCompatActivity, chatId: Long) =
        add(activity, ChatFragment.newInstance(chatId), withBack = true)

    fun toChatScreen(model: PhoneModel, activity: AppCompatActivity, toChatNumber: String, preferredChatName: String? = toChatNumber) {

        // A null or empty login shows a toast and ends the call here.
        val fullCurrentAbonentNumber = model.activeAccount?.login.takeUnless { it.isNullOrEmpty() }
            ?: run {
                (activity as MainActivity).showToast("Нет активного пользователя.")
                return
            }

        // This check uses the number as given, before the domain suffix below is added.
        if (toChatNumber == fullCurrentAbonentNumber) {
            (activity as MainActivity).showToast("Номер отправителя и получателя совпадают.")
            return
        }

        if (model.isActiveAccount()) {
            var noAbonenNumber = toChatNumber
            // A number without '@' gets the suffix, so "1234" is looked up as "1234@xxx";
            // usersList must hold that exact string.
            if (!noAbonenNumber.contains('@')) {
                noAbonenNumber += "@xxx"
            }

            val chat = usersList.firstOrNull { it == noAbonenNumber }

            if (chat != null) {
                // AUDIO_CALL is used as the fragment tag, and preferredChatName falls back to the
                // raw number when omitted.
                add(activity, ChatFragment.newInstance(chat, preferredChatName), AUDIO_CALL, true)
            } else {
                Toast.makeText(activity, "Нет ключа для этого абонента.", Toast.LENGTH_LONG).show()
            }
        } else {
            // Reached when model.isActiveAccount() is false, even though a non-empty login was
            // found above.
            Toast
                .makeText(
                    activity,
                    "Для отправки сообщения необходима авторизация на сервере, проверьте настройки абонента",
                    Toast.LENGTH_LONG
                )
                .show()
        }
    }

    fun toPhoneCallScreen(activity: Context) {
        callType = 0
        val intent = Intent(activity, IncomingPhoneCallActivity::class.java)
        intent.putExtra("CALL_TYPE", callType)
        // NEW_TASK lets a non-activity Context start the activity; REORDER_TO_FRONT brings an
        // existing instance forward instead of stacking a new one.
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        activity.startActivity(intent)
    }

    fun toCallVideoScreen(activity: Context) {
        callType = 1
        val intent = Intent(activity, IncomingPhoneCallActivity::class.java)
        intent.putExtra("CALL_TYPE", callType)
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        activity.startActivity(intent)
    }

    fun toVideoScreen(activity: IncomingPhoneCallActivity) =
        replaceIncoming(activity, VideoCallFragment.newInstance())

    fun toPhoneScreen(activity: IncomingPhoneCallActivity, callType: Int) =
        replaceIncoming(activity, PhoneCallFragment.newInstance(callType))

    fun toGroupScreen(activity: IncomingPhoneCallActivity) =
        replaceIncoming(activity, GroupCallFragment.newInstance())

    /**
     * Uses its own container in IncomingPhoneCallActivity; all three callers keep the default
     * withBack false, so each call screen clears the earlier ones.
     */
    private fun replaceIncoming(
        a: IncomingPhoneCallActivity,
        f: Fragment,
        tag: String? = null,
        withBack: Boolean = false
    ) {

        val fragmentManager = a.supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.incoming_call_fragment_container, f, tag)
        if (!withBack && fragmentManager.backStackEntryCount > 0) {
            fragmentManager.popBackStack(
                null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
        }
        // With withBack false the entry is unnamed; otherwise it is named after the fragment's
        // class, as in replace.
        transaction.addToBackStack(if (!withBack) null else f::class.java.simpleName)
        // Plain commit is used here, so a swap after the activity's state has been saved throws
        // instead of being dropped.
        transaction.commit()
    }

    /**
     * No CALL_TYPE extra is put on this Intent, unlike toPhoneCallScreen and toCallVideoScreen.
     */
    fun toIncomingPhoneCallScreen(context: Context) {
        val intent = Intent(context, IncomingPhoneCallActivity::class.java)
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        context.startActivity(intent)

    }

    fun toContactSettingsScreen(activity: AppCompatActivity, contactId: Long?) =
        replace(activity, ContactSettingsScreenFragment.newInstance(contactId), withBack = true)

    fun toContactSettingsScreen(activity: AppCompatActivity, cpContact: CPContact) =
        replace(activity, ContactSettingsScreenFragment.newInstance(cpContact), withBack = true)

    fun toAboutScreen(activity: AppCompatActivity) =
        replace(activity, AboutFragment(), withBack = true)

    /**
     * A null activity leaves the dialog built but never shown.
     */
    fun toRecordFragment(
        activity: AppCompatActivity?,
        recordFile: File,
        chat: Long
    ) {
        val recDialog = RecordDialog()
        val inputData = Bundle()
        inputData.putLong("chatId", chat)
        recDialog.arguments = inputData
        activity?.let {
            val fm = it.supportFragmentManager
            // The file is set on the dialog instance rather than in its arguments, so only chatId
            // is in the Bundle.
            recDialog.recordedFile = recordFile
            recDialog.show(fm, RecordDialog::class.simpleName)
        }
    }

    fun toMediaView(activity: AppCompatActivity, file: File) {
        val vIntent = Intent(activity, ViewerActivity::class.java)
        // ViewerActivity gets the absolute path as a string under media_path, not the File itself.
        vIntent.putExtra("media_path", file.absolutePath)
        vIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        activity.startActivity(vIntent)
    }

    fun toFileManager(activity: AppCompatActivity) =
        add(activity, FileViewer(), withBack = true)

    fun toRegistration(activity: AppCompatActivity, query: String?) {
        add(activity, RegistrationFragment().also { f ->
            val bundle = Bundle()
            // A null query is stored as a null string under REGISTRATION_QUERY.
            bundle.putString(RegistrationFragment.REGISTRATION_QUERY, query)
            f.arguments = bundle
        }, withBack = false)
    }

    fun toInviteSend(activity: AppCompatActivity, forExisted: Boolean) =
        add(activity, InviteFragment().also { f ->
            val bundle = Bundle()
            bundle.putBoolean("forExistedUser", forExisted)
            f.arguments = bundle
        }, withBack = true)

    fun toInviteJournal(activity: AppCompatActivity, cpInvitation: CPInvitation? = null) =
        add(activity, InviteJournalFragment().also {
            // Arguments are set only when an invitation is given; otherwise the fragment has none.
            cpInvitation?.let { inv ->
                val bundle = Bundle()
                bundle.putSerializable("send_now", inv)
                it.arguments = bundle
            }
        }, withBack = true)

    /**
     * Pops all but the bottom entry: 3 entries give 2 pops. With zero or one entry, or a null
     * manager, nothing happens.
     */
    fun clearBackStuck(fragmentManager: FragmentManager?) {
        fragmentManager?.let { fm ->
            for (i in 0 until fm.backStackEntryCount - 1) {
                fm.popBackStack()
            }
        }
    }
}
