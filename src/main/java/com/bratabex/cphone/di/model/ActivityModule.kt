/*
 * Registers each activity, fragment, dialog, service and receiver listed here with dagger.android,
 * so that calling AndroidInjection on it fills its @Inject fields. Each
 * @ContributesAndroidInjector method makes Dagger generate a subcomponent for its return type, and
 * these subcomponents add no modules of their own. Each injected class can therefore use only
 * bindings from the parent CPAppComponent, such as the repository, the settings, the models and
 * the ViewModelProvider.Factory.
 */
package com.bratabex.cphone.di.model

import com.bratabex.cphone.CPhoneService
import com.bratabex.cphone.ui.MainActivity
import com.bratabex.cphone.ui.about.AboutFragment
import com.bratabex.cphone.ui.acount.AccountSettingsFragment
import com.bratabex.cphone.ui.acount.AccountsFragment
import com.bratabex.cphone.ui.chat.ChatFragment
import com.bratabex.cphone.ui.chat.ChatListFragment
import com.bratabex.cphone.ui.chat.ShareFragment
import com.bratabex.cphone.ui.contacts.ContactSettingsScreenFragment
import com.bratabex.cphone.ui.contacts.ContactsFragment
import com.bratabex.cphone.ui.contacts.ContactsSelectFragment
import com.bratabex.cphone.ui.contacts.SearchContactsFragment
import com.bratabex.cphone.ui.conversation.GroupCallFragment
import com.bratabex.cphone.ui.conversation.IncomingPhoneCallActivity
import com.bratabex.cphone.ui.conversation.IncomingPhoneCallFragment
import com.bratabex.cphone.ui.conversation.PhoneCallFragment
import com.bratabex.cphone.ui.conversation.RecordDialog
import com.bratabex.cphone.ui.conversation.VideoCallFragment
import com.bratabex.cphone.ui.main.LastCallsFragment
import com.bratabex.cphone.ui.main.MainPagerFragment
import com.bratabex.cphone.ui.registration.InviteFragment
import com.bratabex.cphone.ui.registration.InviteJournalFragment
import com.bratabex.cphone.ui.registration.LoginFragment
import com.bratabex.cphone.ui.registration.RegistrationFragment
import com.bratabex.cphone.ui.viewer.FileViewer
import com.bratabex.cphone.utils.BootUpReceiver

import dagger.Module
import dagger.android.ContributesAndroidInjector

/**
 * Included in CPAppComponent, so every generated subcomponent becomes a child of that singleton
 * graph and shares its scoped instances.
 */
@Module
interface ActivityModule {

    /**
     * Every screen that injects itself needs its own method like this one. Without one,
     * dagger.android finds no injector factory for that class and the injection call throws at
     * runtime.
     */
    @ContributesAndroidInjector
    fun contributeMainActivity(): MainActivity

    @ContributesAndroidInjector
    fun contributeLoginFragment(): LoginFragment

    @ContributesAndroidInjector
    fun contributeRegistrationFragment(): RegistrationFragment

    @ContributesAndroidInjector
    fun contributeInviteFragment(): InviteFragment

    @ContributesAndroidInjector
    fun contributeInviteJournalFragment(): InviteJournalFragment

    /**
     * The call screens get the ViewModelProvider.Factory bound in ViewModelModule, so PhoneCallVM
     * and the other call view models can be built with injected dependencies.
     */
    @ContributesAndroidInjector
    fun contributePhoneCallFragment(): PhoneCallFragment

    @ContributesAndroidInjector
    fun contributeGroupCallFragment(): GroupCallFragment

    @ContributesAndroidInjector
    fun contributeVideoCallFragment(): VideoCallFragment

    @ContributesAndroidInjector
    fun contributeIncomingPhoneCallFragment(): IncomingPhoneCallFragment

    @ContributesAndroidInjector
    fun contributeMainPagerFragment(): MainPagerFragment

    @ContributesAndroidInjector
    fun contributeLastCallsFragment(): LastCallsFragment

    @ContributesAndroidInjector
    fun contributeContactsFragment(): ContactsFragment

    @ContributesAndroidInjector
    fun contributeContactsSelectFragment(): ContactsSelectFragment

    @ContributesAndroidInjector
    fun contributeChatListFragment(): ChatListFragment

    @ContributesAndroidInjector
    fun contributeChatFragment(): ChatFragment

    @ContributesAndroidInjector
    fun contributeShareFragment(): ShareFragment

    @ContributesAndroidInjector
    fun contributeAccountSettingsFragment(): AccountSettingsFragment

    @ContributesAndroidInjector
    fun contributeAccountsFragment(): AccountsFragment

    @ContributesAndroidInjector
    fun contributeContactSettingsScreenFragment() : ContactSettingsScreenFragment

    @ContributesAndroidInjector
    fun contributeAboutFragment(): AboutFragment

    @ContributesAndroidInjector
    fun contributeSearchContactsFragment(): SearchContactsFragment

    @ContributesAndroidInjector
    fun contributeFileViewer(): FileViewer

    /**
     * RecordDialog is a dialog but is injected the same way as the fragments, through the support
     * injection module.
     */
    @ContributesAndroidInjector
    fun contributeRecordDialog() : RecordDialog

    /**
     * Services and broadcast receivers use the same mechanism, so CPhoneService and BootUpReceiver
     * get members from the app graph without a fragment or activity host.
     */
    @ContributesAndroidInjector
    fun contributeCPhoneService(): CPhoneService

    @ContributesAndroidInjector
    fun contributeBootUpReceiver(): BootUpReceiver

    /**
     * IncomingPhoneCallActivity gets its own injector separate from MainActivity, so it can be
     * injected when it starts on its own.
     */
    @ContributesAndroidInjector
    fun contributeIncomingPhoneCallActivity() : IncomingPhoneCallActivity
}
