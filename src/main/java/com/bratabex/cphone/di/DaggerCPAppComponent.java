/*
 * Wires one shared set of application-wide objects (settings, repository, ringtone, transport,
 * phone model, phone, chat model and a view-model factory) and injects them into the application,
 * one service, one broadcast receiver, two activities and 22 support fragments. A caller gets a
 * Builder from builder(), must pass the CPhoneApp to seedInstance before calling build(), and
 * build() runs initialize(), which creates every provider once. Injecting the application hands it
 * one dispatching injector per kind of Android object. Each dispatcher looks up the runtime class
 * of the object in a class-keyed map, builds the matching nested subcomponent and lets it copy the
 * shared instances into the object's fields. Objects behind DoubleCheck providers are created on
 * their first get() and then reused by every later injection.
 */
package com.bratabex.cphone.di;

import android.app.Activity;
import android.app.Fragment;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;

import androidx.lifecycle.ViewModel;

import com.bratabex.cphone.CPhoneApp;
import com.bratabex.cphone.CPhoneApp_MembersInjector;
import com.bratabex.cphone.CPhoneService;
import com.bratabex.cphone.CPhoneService_MembersInjector;
import com.bratabex.cphone.data.CPhoneSettings;
import com.bratabex.cphone.data.Repository;
import com.bratabex.cphone.di.model.ActivityModule_ContributeAboutFragment;
import com.bratabex.cphone.di.model.ActivityModule_ContributeAccountSettingsFragment;
import com.bratabex.cphone.di.model.ActivityModule_ContributeAccountsFragment;
import com.bratabex.cphone.di.model.ActivityModule_ContributeBootUpReceiver;
import com.bratabex.cphone.di.model.ActivityModule_ContributeCPhoneService;
import com.bratabex.cphone.di.model.ActivityModule_ContributeChatFragment;
import com.bratabex.cphone.di.model.ActivityModule_ContributeChatListFragment;
import com.bratabex.cphone.di.model.ActivityModule_ContributeContactSettingsScreenFragment;
import com.bratabex.cphone.di.model.ActivityModule_ContributeContactsFragment;
import com.bratabex.cphone.di.model.ActivityModule_ContributeContactsSelectFragment;
import com.bratabex.cphone.di.model.ActivityModule_ContributeFileViewer;
import com.bratabex.cphone.di.model.ActivityModule_ContributeGroupCallFragment;
import com.bratabex.cphone.di.model.ActivityModule_ContributeIncomingPhoneCallActivity;
import com.bratabex.cphone.di.model.ActivityModule_ContributeIncomingPhoneCallFragment;
import com.bratabex.cphone.di.model.ActivityModule_ContributeInviteFragment;
import com.bratabex.cphone.di.model.ActivityModule_ContributeInviteJournalFragment;
import com.bratabex.cphone.di.model.ActivityModule_ContributeLastCallsFragment;
import com.bratabex.cphone.di.model.ActivityModule_ContributeLoginFragment;
import com.bratabex.cphone.di.model.ActivityModule_ContributeMainActivity;
import com.bratabex.cphone.di.model.ActivityModule_ContributeMainPagerFragment;
import com.bratabex.cphone.di.model.ActivityModule_ContributePhoneCallFragment;
import com.bratabex.cphone.di.model.ActivityModule_ContributeRecordDialog;
import com.bratabex.cphone.di.model.ActivityModule_ContributeRegistrationFragment;
import com.bratabex.cphone.di.model.ActivityModule_ContributeSearchContactsFragment;
import com.bratabex.cphone.di.model.ActivityModule_ContributeShareFragment;
import com.bratabex.cphone.di.model.ActivityModule_ContributeVideoCallFragment;
import com.bratabex.cphone.di.model.CPAppModule_ProvideCPhoneFactory;
import com.bratabex.cphone.di.model.CPAppModule_ProvideCPhoneModelFactory;
import com.bratabex.cphone.di.model.CPAppModule_ProvideChatModelFactory;
import com.bratabex.cphone.di.model.CPAppModule_ProvideRepositoryFactory;
import com.bratabex.cphone.di.model.CPAppModule_ProvideRingtoneFactory;
import com.bratabex.cphone.di.model.CPAppModule_ProvideSettingsFactory;
import com.bratabex.cphone.di.model.CPAppModule_ProvideTransportFactory;
import com.bratabex.cphone.di.model.ViewModelFactory;
import com.bratabex.cphone.di.model.ViewModelFactory_Factory;
import com.bratabex.cphone.model.CPhone;
import com.bratabex.cphone.model.CPhoneModel;
import com.bratabex.cphone.model.CPhoneModel_MembersInjector;
import com.bratabex.cphone.model.CPhone_MembersInjector;
import com.bratabex.cphone.model.ChatModel;
import com.bratabex.cphone.model.ChatModel_MembersInjector;
import com.bratabex.cphone.model.PhoneModel;
import com.bratabex.cphone.transport.CPTransport;
import com.bratabex.cphone.transport.CPTransport_MembersInjector;
import com.bratabex.cphone.transport.Transport;
import com.bratabex.cphone.ui.MainActivity;
import com.bratabex.cphone.ui.MainActivity_MembersInjector;
import com.bratabex.cphone.ui.about.AboutFragment;
import com.bratabex.cphone.ui.about.AboutFragment_MembersInjector;
import com.bratabex.cphone.ui.acount.AccountSettingsFragment;
import com.bratabex.cphone.ui.acount.AccountSettingsFragment_MembersInjector;
import com.bratabex.cphone.ui.acount.AccountsFragment;
import com.bratabex.cphone.ui.acount.AccountsFragment_MembersInjector;
import com.bratabex.cphone.ui.chat.ChatFragment;
import com.bratabex.cphone.ui.chat.ChatFragment_MembersInjector;
import com.bratabex.cphone.ui.chat.ChatListFragment;
import com.bratabex.cphone.ui.chat.ChatListFragment_MembersInjector;
import com.bratabex.cphone.ui.chat.ShareFragment;
import com.bratabex.cphone.ui.chat.ShareFragment_MembersInjector;
import com.bratabex.cphone.ui.contacts.ContactSettingsScreenFragment;
import com.bratabex.cphone.ui.contacts.ContactSettingsScreenFragment_MembersInjector;
import com.bratabex.cphone.ui.contacts.ContactsFragment;
import com.bratabex.cphone.ui.contacts.ContactsFragment_MembersInjector;
import com.bratabex.cphone.ui.contacts.ContactsSelectFragment;
import com.bratabex.cphone.ui.contacts.ContactsSelectFragment_MembersInjector;
import com.bratabex.cphone.ui.contacts.SearchContactsFragment;
import com.bratabex.cphone.ui.contacts.SearchContactsFragment_MembersInjector;
import com.bratabex.cphone.ui.conversation.CPRingtone;
import com.bratabex.cphone.ui.conversation.GroupCallFragment;
import com.bratabex.cphone.ui.conversation.GroupCallFragment_MembersInjector;
import com.bratabex.cphone.ui.conversation.GroupCallVM;
import com.bratabex.cphone.ui.conversation.GroupCallVM_Factory;
import com.bratabex.cphone.ui.conversation.IncomingPhoneCallActivity;
import com.bratabex.cphone.ui.conversation.IncomingPhoneCallActivity_MembersInjector;
import com.bratabex.cphone.ui.conversation.IncomingPhoneCallFragment;
import com.bratabex.cphone.ui.conversation.IncomingPhoneCallFragment_MembersInjector;
import com.bratabex.cphone.ui.conversation.IncomingPhoneCallVM;
import com.bratabex.cphone.ui.conversation.IncomingPhoneCallVM_Factory;
import com.bratabex.cphone.ui.conversation.PhoneCallFragment;
import com.bratabex.cphone.ui.conversation.PhoneCallFragment_MembersInjector;
import com.bratabex.cphone.ui.conversation.PhoneCallVM;
import com.bratabex.cphone.ui.conversation.PhoneCallVM_Factory;
import com.bratabex.cphone.ui.conversation.RecordDialog;
import com.bratabex.cphone.ui.conversation.RecordDialog_MembersInjector;
import com.bratabex.cphone.ui.conversation.VideoCallFragment;
import com.bratabex.cphone.ui.conversation.VideoCallFragment_MembersInjector;
import com.bratabex.cphone.ui.conversation.VideoCallVM;
import com.bratabex.cphone.ui.conversation.VideoCallVM_Factory;
import com.bratabex.cphone.ui.main.LastCallsFragment;
import com.bratabex.cphone.ui.main.LastCallsFragment_MembersInjector;
import com.bratabex.cphone.ui.main.MainPagerFragment;
import com.bratabex.cphone.ui.main.MainPagerFragment_MembersInjector;
import com.bratabex.cphone.ui.registration.InviteFragment;
import com.bratabex.cphone.ui.registration.InviteFragment_MembersInjector;
import com.bratabex.cphone.ui.registration.InviteJournalFragment;
import com.bratabex.cphone.ui.registration.InviteJournalFragment_MembersInjector;
import com.bratabex.cphone.ui.registration.LoginFragment;
import com.bratabex.cphone.ui.registration.LoginFragment_MembersInjector;
import com.bratabex.cphone.ui.registration.RegistrationFragment;
import com.bratabex.cphone.ui.registration.RegistrationFragment_MembersInjector;
import com.bratabex.cphone.ui.viewer.FileViewer;
import com.bratabex.cphone.ui.viewer.FileViewer_MembersInjector;
import com.bratabex.cphone.utils.BootUpReceiver;
import com.bratabex.cphone.utils.BootUpReceiver_MembersInjector;

import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication_MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;
import dagger.android.support.DaggerAppCompatDialogFragment_MembersInjector;
import dagger.android.support.DaggerFragment_MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapBuilder;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

/**
 * Every provider lives in a field of this one object, and the nested subcomponent classes are
 * inner (non-static) classes that read those fields through the enclosing instance. A subcomponent
 * therefore sees exactly the same cached objects as the component, and has no providers of its own
 * to keep in step. Adding a new shared object means adding a field, assigning it in initialize()
 * and reading it from the inject methods that need it.
 */
public final class DaggerCPAppComponent implements CPAppComponent {
   /**
    * Each of the 26 builder-provider fields declared from here on (two activities, one receiver,
    * one service, 22 fragments) returns a new, unseeded builder on every get(). They are the
    * values of the dispatch maps below, so a builder, and the instance seeded into it, is never
    * shared between two injections. A provider that is declared but never put into a map can never
    * be reached by the dispatchers.
    */
   private Provider<ActivityModule_ContributeMainActivity.MainActivitySubcomponent.Builder> mainActivitySubcomponentBuilderProvider;

   private Provider<ActivityModule_ContributeIncomingPhoneCallActivity.IncomingPhoneCallActivitySubcomponent.Builder> incomingPhoneCallActivitySubcomponentBuilderProvider;

   private Provider<ActivityModule_ContributeBootUpReceiver.BootUpReceiverSubcomponent.Builder> bootUpReceiverSubcomponentBuilderProvider;

   private Provider<ActivityModule_ContributeCPhoneService.CPhoneServiceSubcomponent.Builder> cPhoneServiceSubcomponentBuilderProvider;

   private Provider<ActivityModule_ContributeAboutFragment.AboutFragmentSubcomponent.Builder> aboutFragmentSubcomponentBuilderProvider;

   private Provider<ActivityModule_ContributeAccountSettingsFragment.AccountSettingsFragmentSubcomponent.Builder> accountSettingsFragmentSubcomponentBuilderProvider;
   private Provider<ActivityModule_ContributeAccountsFragment.AccountsFragmentSubcomponent.Builder> accountsFragmentSubcomponentBuilderProvider;

   private Provider<ActivityModule_ContributeChatFragment.ChatFragmentSubcomponent.Builder> chatFragmentSubcomponentBuilderProvider;

   private Provider<ActivityModule_ContributeChatListFragment.ChatListFragmentSubcomponent.Builder> chatListFragmentSubcomponentBuilderProvider;

   private Provider<ActivityModule_ContributeContactSettingsScreenFragment.ContactSettingsScreenFragmentSubcomponent.Builder> contactSettingsScreenFragmentSubcomponentBuilderProvider;

   private Provider<ActivityModule_ContributeContactsFragment.ContactsFragmentSubcomponent.Builder> contactsFragmentSubcomponentBuilderProvider;

   private Provider<ActivityModule_ContributeContactsSelectFragment.ContactsSelectFragmentSubcomponent.Builder> contactsSelectFragmentSubcomponentBuilderProvider;

   private Provider<ActivityModule_ContributeSearchContactsFragment.SearchContactsFragmentSubcomponent.Builder> searchContactsFragmentSubcomponentBuilderProvider;

   private Provider<ActivityModule_ContributeIncomingPhoneCallFragment.IncomingPhoneCallFragmentSubcomponent.Builder> incomingPhoneCallFragmentSubcomponentBuilderProvider;

   private Provider<ActivityModule_ContributePhoneCallFragment.PhoneCallFragmentSubcomponent.Builder> phoneCallFragmentSubcomponentBuilderProvider;

   private Provider<ActivityModule_ContributeVideoCallFragment.VideoCallFragmentSubcomponent.Builder> videoCallFragmentSubcomponentBuilderProvider;

   private Provider<ActivityModule_ContributeLastCallsFragment.LastCallsFragmentSubcomponent.Builder> lastCallsFragmentSubcomponentBuilderProvider;

   private Provider<ActivityModule_ContributeMainPagerFragment.MainPagerFragmentSubcomponent.Builder> mainPagerFragmentSubcomponentBuilderProvider;

   private Provider<ActivityModule_ContributeInviteFragment.InviteFragmentSubcomponent.Builder> inviteFragmentSubcomponentBuilderProvider;

   private Provider<ActivityModule_ContributeInviteJournalFragment.InviteJournalFragmentSubcomponent.Builder> inviteJournalFragmentSubcomponentBuilderProvider;

   private Provider<ActivityModule_ContributeLoginFragment.LoginFragmentSubcomponent.Builder> loginFragmentSubcomponentBuilderProvider;

   private Provider<ActivityModule_ContributeRegistrationFragment.RegistrationFragmentSubcomponent.Builder> registrationFragmentSubcomponentBuilderProvider;

   private Provider<ActivityModule_ContributeShareFragment.ShareFragmentSubcomponent.Builder> shareFragmentSubcomponentBuilderProvider;

   private Provider<ActivityModule_ContributeRecordDialog.RecordDialogSubcomponent.Builder> recordDialogSubcomponentBuilderProvider;

   private Provider<ActivityModule_ContributeGroupCallFragment.GroupCallFragmentSubcomponent.Builder> groupCallFragmentSubcomponentBuilderProvider;

   private Provider<ActivityModule_ContributeFileViewer.FileViewerSubcomponent.Builder> fileViewerSubcomponentBuilderProvider;

   /**
    * Wraps the application passed to Builder.seedInstance. It is the root input that every module
    * factory in initialize() receives, directly or through the providers built from it.
    */
   private Provider<CPhoneApp> seedInstanceProvider;

   /**
    * This field and the six provider fields after it (settings, repository, ringtone, transport,
    * phone model, phone, chat model) are wrapped in DoubleCheck in initialize(). Each therefore
    * holds at most one instance for the lifetime of this component, created on the first get().
    * DoubleCheck synchronizes that first creation, so two threads asking at once still end up with
    * the same object.
    */
   private Provider<CPhoneSettings> provideSettingsProvider;

   private Provider<Repository> provideRepositoryProvider;

   private Provider<CPRingtone> provideRingtoneProvider;

   private Provider<Transport> provideTransportProvider;

   /**
    * Declared as PhoneModel, yet it is filled from the factory named for CPhoneModel. Every member
    * injected as "model" throughout this class, and the inputs of the chat model and the four
    * view-model factories, read from this one provider.
    */
   private Provider<PhoneModel> provideCPhoneModelProvider;

   private Provider<CPhone> provideCPhoneProvider;

   private Provider<ChatModel> provideChatModelProvider;

   /**
    * The four view-model factories are left unscoped, with no DoubleCheck around them, so this
    * component caches nothing they produce. Nothing reads them directly: they are reachable only
    * through the map handed to the ViewModelFactory in initialize().
    */
   private GroupCallVM_Factory groupCallVMProvider;

   private IncomingPhoneCallVM_Factory incomingPhoneCallVMProvider;

   private PhoneCallVM_Factory phoneCallVMProvider;

   private VideoCallVM_Factory videoCallVMProvider;

   /**
    * Scoped, so IncomingPhoneCallFragment, PhoneCallFragment, VideoCallFragment and
    * GroupCallFragment all receive the same ViewModelFactory instance.
    */
   private Provider<ViewModelFactory> viewModelFactoryProvider;

   /**
    * Private, so the only way in is Builder.build(), which has already checked the seed.
    * initialize() must finish before any inject method runs, because every provider field stays
    * null until it is assigned there.
    */
   private DaggerCPAppComponent(Builder builder) {
      this.initialize(builder);
   }

   /**
    * Returns a fresh builder on each call. Each component built from one has its own DoubleCheck
    * providers, so two components built even from the same app would not share a phone, transport
    * or model.
    */
   public static CPAppComponent.Builder builder() {
      return new Builder();
   }

   /**
    * Maps the two injectable activity classes to their builder providers; the argument 2 is the
    * expected entry count. The raw (Provider) casts let a provider of one specific builder type
    * stand in for the wildcard Provider<AndroidInjector.Factory<? extends Activity>>, which Java
    * generics would otherwise reject. The annotation silences the resulting unchecked warning. An
    * activity added to the app needs both a builder provider and an entry here before it can be
    * injected.
    */
   @SuppressWarnings("unchecked")
   private Map<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>> getActivityFactoryMap() {
      return MapBuilder.<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>newMapBuilder(2).put(MainActivity.class, (Provider) mainActivitySubcomponentBuilderProvider).put(IncomingPhoneCallActivity.class, (Provider) incomingPhoneCallActivitySubcomponentBuilderProvider).build();
   }

   /**
    * Builds a new map and a new dispatcher on every call. The dispatcher looks up the exact
    * runtime class of the activity it is given, so an activity whose class is not a key here
    * cannot be injected through it, and that includes a subclass of a listed class.
    */
   private DispatchingAndroidInjector<Activity> getActivityInjector() {
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(getActivityFactoryMap());
   }

   /**
    * Single-entry immutable map: BootUpReceiver is the only receiver class the receiver dispatcher
    * can inject. The raw cast serves the same purpose as in the activity map.
    */
   @SuppressWarnings("unchecked")
   private Map<Class<? extends BroadcastReceiver>, Provider<AndroidInjector.Factory<? extends BroadcastReceiver>>> getBroadcastReceiverFactoryMap() {
      return Collections.<Class<? extends BroadcastReceiver>, Provider<AndroidInjector.Factory<? extends BroadcastReceiver>>>singletonMap(BootUpReceiver.class, (Provider) bootUpReceiverSubcomponentBuilderProvider);
   }

   /**
    * A new dispatcher per call, wrapping a new single-entry map; it is handed to the application
    * in injectCPhoneApp.
    */
   private DispatchingAndroidInjector<BroadcastReceiver> getBroadcastReceiverInjector() {
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(getBroadcastReceiverFactoryMap());
   }

   /**
    * Framework android.app.Fragment injection has no bindings here. The map is empty, so the
    * dispatcher given to the application and to both activities rejects every framework fragment
    * it is asked to inject.
    */
   private DispatchingAndroidInjector<Fragment> getFrameworkFragmentInjector() {
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(Collections.<Class<? extends Fragment>, Provider<AndroidInjector.Factory<? extends Fragment>>>emptyMap());
   }

   /**
    * Only CPhoneService is bound among services, so any other service class asking the application
    * for injection has no factory to use.
    */
   @SuppressWarnings("unchecked")
   private Map<Class<? extends Service>, Provider<AndroidInjector.Factory<? extends Service>>> getServiceFactoryMap() {
      return Collections.<Class<? extends Service>, Provider<AndroidInjector.Factory<? extends Service>>>singletonMap(CPhoneService.class, (Provider) cPhoneServiceSubcomponentBuilderProvider);
   }

   /**
    * A new dispatcher per call, wrapping a new single-entry service map.
    */
   private DispatchingAndroidInjector<Service> getServiceInjector() {
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(getServiceFactoryMap());
   }

   /**
    * The content-provider map is empty, so no ContentProvider can be injected through the
    * dispatcher built here.
    */
   private DispatchingAndroidInjector<ContentProvider> getContentProviderInjector() {
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(Collections.<Class<? extends ContentProvider>, Provider<AndroidInjector.Factory<? extends ContentProvider>>>emptyMap());
   }

   /**
    * The 22 support-library fragment classes, RecordDialog and FileViewer among them, each keyed
    * to the provider of its own builder. A fragment class missing from this map cannot be injected
    * by the support dispatcher, even if its builder provider field exists. The expected size of 22
    * must match the number of put calls.
    */
   @SuppressWarnings("unchecked")
   private Map<Class<? extends androidx.fragment.app.Fragment>, Provider<AndroidInjector.Factory<? extends androidx.fragment.app.Fragment>>> getSupportFragmentFactoryMap() {
      return MapBuilder.<Class<? extends androidx.fragment.app.Fragment>, Provider<AndroidInjector.Factory<? extends androidx.fragment.app.Fragment>>>newMapBuilder(22).put(AboutFragment.class, (Provider) aboutFragmentSubcomponentBuilderProvider).put(AccountSettingsFragment.class, (Provider) accountSettingsFragmentSubcomponentBuilderProvider).put(AccountsFragment.class, (Provider) accountsFragmentSubcomponentBuilderProvider).put(ChatFragment.class, (Provider) chatFragmentSubcomponentBuilderProvider).put(ChatListFragment.class, (Provider) chatListFragmentSubcomponentBuilderProvider).put(ContactSettingsScreenFragment.class, (Provider) contactSettingsScreenFragmentSubcomponentBuilderProvider).put(ContactsFragment.class, (Provider) contactsFragmentSubcomponentBuilderProvider).put(ContactsSelectFragment.class, (Provider) contactsSelectFragmentSubcomponentBuilderProvider).put(SearchContactsFragment.class, (Provider) searchContactsFragmentSubcomponentBuilderProvider).put(IncomingPhoneCallFragment.class, (Provider) incomingPhoneCallFragmentSubcomponentBuilderProvider).put(PhoneCallFragment.class, (Provider) phoneCallFragmentSubcomponentBuilderProvider).put(VideoCallFragment.class, (Provider) videoCallFragmentSubcomponentBuilderProvider).put(LastCallsFragment.class, (Provider) lastCallsFragmentSubcomponentBuilderProvider).put(MainPagerFragment.class, (Provider) mainPagerFragmentSubcomponentBuilderProvider).put(InviteFragment.class, (Provider) inviteFragmentSubcomponentBuilderProvider).put(InviteJournalFragment.class, (Provider) inviteJournalFragmentSubcomponentBuilderProvider).put(LoginFragment.class, (Provider) loginFragmentSubcomponentBuilderProvider).put(RegistrationFragment.class, (Provider) registrationFragmentSubcomponentBuilderProvider).put(ShareFragment.class, (Provider) shareFragmentSubcomponentBuilderProvider).put(RecordDialog.class, (Provider) recordDialogSubcomponentBuilderProvider).put(GroupCallFragment.class, (Provider) groupCallFragmentSubcomponentBuilderProvider).put(FileViewer.class, (Provider) fileViewerSubcomponentBuilderProvider).build();
   }

   /**
    * Handed to the application, to both activities and, as the child-fragment injector, to every
    * fragment, so a fragment nested inside another fragment resolves against this same 22-entry
    * map. Each call builds a new map and a new dispatcher, but the builder providers inside them
    * are the shared fields.
    */
   private DispatchingAndroidInjector<androidx.fragment.app.Fragment> getSupportFragmentInjector() {
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(getSupportFragmentFactoryMap());
   }

   /**
    * Assigns every provider field exactly once. Order matters for the scoped providers: each
    * factory captures the provider objects it is given at creation time, so a dependency's field
    * must be assigned before the line that passes it. Otherwise the factory would keep a null. For
    * example, provideCPhoneModelProvider is created from the four providers assigned just above
    * it, and the view-model factories need both the model and the phone providers. Only wiring
    * happens here: no application object is constructed until something calls get().
    */
   @SuppressWarnings("unchecked")
   private void initialize(final Builder builder) {
      // Each anonymous provider returns a new builder per get(), so seed state from one injection
      // never reaches another. These providers do no other work and need no other field, so they
      // can come first.
      this.mainActivitySubcomponentBuilderProvider = new Provider<ActivityModule_ContributeMainActivity.MainActivitySubcomponent.Builder>() {
         @Override
         public ActivityModule_ContributeMainActivity.MainActivitySubcomponent.Builder get() {
            return new MainActivitySubcomponentBuilder();
         }
      };
      this.incomingPhoneCallActivitySubcomponentBuilderProvider = new Provider<ActivityModule_ContributeIncomingPhoneCallActivity.IncomingPhoneCallActivitySubcomponent.Builder>() {
         @Override
         public ActivityModule_ContributeIncomingPhoneCallActivity.IncomingPhoneCallActivitySubcomponent.Builder get() {
            return new IncomingPhoneCallActivitySubcomponentBuilder();
         }
      };
      this.bootUpReceiverSubcomponentBuilderProvider = new Provider<ActivityModule_ContributeBootUpReceiver.BootUpReceiverSubcomponent.Builder>() {
         @Override
         public ActivityModule_ContributeBootUpReceiver.BootUpReceiverSubcomponent.Builder get() {
            return new BootUpReceiverSubcomponentBuilder();
         }
      };
      this.cPhoneServiceSubcomponentBuilderProvider = new Provider<ActivityModule_ContributeCPhoneService.CPhoneServiceSubcomponent.Builder>() {
         @Override
         public ActivityModule_ContributeCPhoneService.CPhoneServiceSubcomponent.Builder get() {
            return new CPhoneServiceSubcomponentBuilder();
         }
      };
      this.aboutFragmentSubcomponentBuilderProvider = new Provider<ActivityModule_ContributeAboutFragment.AboutFragmentSubcomponent.Builder>() {
         @Override
         public ActivityModule_ContributeAboutFragment.AboutFragmentSubcomponent.Builder get() {
            return new AboutFragmentSubcomponentBuilder();
         }
      };
      this.accountSettingsFragmentSubcomponentBuilderProvider = new Provider<ActivityModule_ContributeAccountSettingsFragment.AccountSettingsFragmentSubcomponent.Builder>() {
         @Override
         public ActivityModule_ContributeAccountSettingsFragment.AccountSettingsFragmentSubcomponent.Builder get() {
            return new AccountSettingsFragmentSubcomponentBuilder();
         }
      };
      this.accountsFragmentSubcomponentBuilderProvider = new Provider<ActivityModule_ContributeAccountsFragment.AccountsFragmentSubcomponent.Builder>() {
         @Override
         public ActivityModule_ContributeAccountsFragment.AccountsFragmentSubcomponent.Builder get() {
            return new AccountsFragmentSubcomponentBuilder();
         }
      };
      this.chatFragmentSubcomponentBuilderProvider = new Provider<ActivityModule_ContributeChatFragment.ChatFragmentSubcomponent.Builder>() {
         @Override
         public ActivityModule_ContributeChatFragment.ChatFragmentSubcomponent.Builder get() {
            return new ChatFragmentSubcomponentBuilder();
         }
      };
      this.chatListFragmentSubcomponentBuilderProvider = new Provider<ActivityModule_ContributeChatListFragment.ChatListFragmentSubcomponent.Builder>() {
         @Override
         public ActivityModule_ContributeChatListFragment.ChatListFragmentSubcomponent.Builder get() {
            return new ChatListFragmentSubcomponentBuilder();
         }
      };
      this.contactSettingsScreenFragmentSubcomponentBuilderProvider = new Provider<ActivityModule_ContributeContactSettingsScreenFragment.ContactSettingsScreenFragmentSubcomponent.Builder>() {
         @Override
         public ActivityModule_ContributeContactSettingsScreenFragment.ContactSettingsScreenFragmentSubcomponent.Builder get() {
            return new ContactSettingsScreenFragmentSubcomponentBuilder();
         }
      };
      this.contactsFragmentSubcomponentBuilderProvider = new Provider<ActivityModule_ContributeContactsFragment.ContactsFragmentSubcomponent.Builder>() {
         @Override
         public ActivityModule_ContributeContactsFragment.ContactsFragmentSubcomponent.Builder get() {
            return new ContactsFragmentSubcomponentBuilder();
         }
      };
      this.contactsSelectFragmentSubcomponentBuilderProvider = new Provider<ActivityModule_ContributeContactsSelectFragment.ContactsSelectFragmentSubcomponent.Builder>() {
         @Override
         public ActivityModule_ContributeContactsSelectFragment.ContactsSelectFragmentSubcomponent.Builder get() {
            return new ContactsSelectFragmentSubcomponentBuilder();
         }
      };
      this.searchContactsFragmentSubcomponentBuilderProvider = new Provider<ActivityModule_ContributeSearchContactsFragment.SearchContactsFragmentSubcomponent.Builder>() {
         @Override
         public ActivityModule_ContributeSearchContactsFragment.SearchContactsFragmentSubcomponent.Builder get() {
            return new SearchContactsFragmentSubcomponentBuilder();
         }
      };
      this.incomingPhoneCallFragmentSubcomponentBuilderProvider = new Provider<ActivityModule_ContributeIncomingPhoneCallFragment.IncomingPhoneCallFragmentSubcomponent.Builder>() {
         @Override
         public ActivityModule_ContributeIncomingPhoneCallFragment.IncomingPhoneCallFragmentSubcomponent.Builder get() {
            return new IncomingPhoneCallFragmentSubcomponentBuilder();
         }
      };
      this.phoneCallFragmentSubcomponentBuilderProvider = new Provider<ActivityModule_ContributePhoneCallFragment.PhoneCallFragmentSubcomponent.Builder>() {
         @Override
         public ActivityModule_ContributePhoneCallFragment.PhoneCallFragmentSubcomponent.Builder get() {
            return new PhoneCallFragmentSubcomponentBuilder();
         }
      };
      this.videoCallFragmentSubcomponentBuilderProvider = new Provider<ActivityModule_ContributeVideoCallFragment.VideoCallFragmentSubcomponent.Builder>() {
         @Override
         public ActivityModule_ContributeVideoCallFragment.VideoCallFragmentSubcomponent.Builder get() {
            return new VideoCallFragmentSubcomponentBuilder();
         }
      };
      this.lastCallsFragmentSubcomponentBuilderProvider = new Provider<ActivityModule_ContributeLastCallsFragment.LastCallsFragmentSubcomponent.Builder>() {
         @Override
         public ActivityModule_ContributeLastCallsFragment.LastCallsFragmentSubcomponent.Builder get() {
            return new LastCallsFragmentSubcomponentBuilder();
         }
      };
      this.mainPagerFragmentSubcomponentBuilderProvider = new Provider<ActivityModule_ContributeMainPagerFragment.MainPagerFragmentSubcomponent.Builder>() {
         @Override
         public ActivityModule_ContributeMainPagerFragment.MainPagerFragmentSubcomponent.Builder get() {
            return new MainPagerFragmentSubcomponentBuilder();
         }
      };
      this.inviteFragmentSubcomponentBuilderProvider = new Provider<ActivityModule_ContributeInviteFragment.InviteFragmentSubcomponent.Builder>() {
         @Override
         public ActivityModule_ContributeInviteFragment.InviteFragmentSubcomponent.Builder get() {
            return new InviteFragmentSubcomponentBuilder();
         }
      };
      this.inviteJournalFragmentSubcomponentBuilderProvider = new Provider<ActivityModule_ContributeInviteJournalFragment.InviteJournalFragmentSubcomponent.Builder>() {
         @Override
         public ActivityModule_ContributeInviteJournalFragment.InviteJournalFragmentSubcomponent.Builder get() {
            return new InviteJournalFragmentSubcomponentBuilder();
         }
      };
      this.loginFragmentSubcomponentBuilderProvider = new Provider<ActivityModule_ContributeLoginFragment.LoginFragmentSubcomponent.Builder>() {
         @Override
         public ActivityModule_ContributeLoginFragment.LoginFragmentSubcomponent.Builder get() {
            return new LoginFragmentSubcomponentBuilder();
         }
      };
      this.registrationFragmentSubcomponentBuilderProvider = new Provider<ActivityModule_ContributeRegistrationFragment.RegistrationFragmentSubcomponent.Builder>() {
         @Override
         public ActivityModule_ContributeRegistrationFragment.RegistrationFragmentSubcomponent.Builder get() {
            return new RegistrationFragmentSubcomponentBuilder();
         }
      };
      this.shareFragmentSubcomponentBuilderProvider = new Provider<ActivityModule_ContributeShareFragment.ShareFragmentSubcomponent.Builder>() {
         @Override
         public ActivityModule_ContributeShareFragment.ShareFragmentSubcomponent.Builder get() {
            return new ShareFragmentSubcomponentBuilder();
         }
      };
      this.recordDialogSubcomponentBuilderProvider = new Provider<ActivityModule_ContributeRecordDialog.RecordDialogSubcomponent.Builder>() {
         @Override
         public ActivityModule_ContributeRecordDialog.RecordDialogSubcomponent.Builder get() {
            return new RecordDialogSubcomponentBuilder();
         }
      };
      this.groupCallFragmentSubcomponentBuilderProvider = new Provider<ActivityModule_ContributeGroupCallFragment.GroupCallFragmentSubcomponent.Builder>() {
         @Override
         public ActivityModule_ContributeGroupCallFragment.GroupCallFragmentSubcomponent.Builder get() {
            return new GroupCallFragmentSubcomponentBuilder();
         }
      };
      this.fileViewerSubcomponentBuilderProvider = new Provider<ActivityModule_ContributeFileViewer.FileViewerSubcomponent.Builder>() {
         @Override
         public ActivityModule_ContributeFileViewer.FileViewerSubcomponent.Builder get() {
            return new FileViewerSubcomponentBuilder();
         }
      };
      // InstanceFactory.create rejects null. Builder.build() has already refused an unseeded
      // builder, so this always wraps a real application.
      this.seedInstanceProvider = InstanceFactory.create(builder.seedInstance);
      // Settings, repository, ringtone and transport each take only the application provider, so
      // these four lines can appear in any order among themselves, as long as all of them come
      // before the model, phone and chat-model lines.
      this.provideSettingsProvider = DoubleCheck.provider(CPAppModule_ProvideSettingsFactory.create(seedInstanceProvider));
      this.provideRepositoryProvider = DoubleCheck.provider(CPAppModule_ProvideRepositoryFactory.create(seedInstanceProvider));
      this.provideRingtoneProvider = DoubleCheck.provider(CPAppModule_ProvideRingtoneFactory.create(seedInstanceProvider));
      this.provideTransportProvider = DoubleCheck.provider(CPAppModule_ProvideTransportFactory.create(seedInstanceProvider));
      // The model factory receives the app, settings, repository, ringtone and transport
      // providers. For example, if nothing has been requested yet, the first get() on this
      // provider creates up to five objects: each of the four dependencies that is still missing,
      // and then the model itself.
      this.provideCPhoneModelProvider = DoubleCheck.provider(CPAppModule_ProvideCPhoneModelFactory.create(seedInstanceProvider, provideSettingsProvider, provideRepositoryProvider, provideRingtoneProvider, provideTransportProvider));
      // The phone receives the same scoped transport, repository and ringtone providers as the
      // model, so both hold the same transport, repository and ringtone instances rather than
      // copies.
      this.provideCPhoneProvider = DoubleCheck.provider(CPAppModule_ProvideCPhoneFactory.create(seedInstanceProvider, provideTransportProvider, provideRepositoryProvider, provideRingtoneProvider));
      // The chat model factory takes the model provider, so the first get() on this provider also
      // builds the model, and whatever the model still needs, if they do not exist yet.
      this.provideChatModelProvider = DoubleCheck.provider(CPAppModule_ProvideChatModelFactory.create(seedInstanceProvider, provideRepositoryProvider, provideTransportProvider, provideCPhoneModelProvider));
      // Each view-model factory receives the model provider and, through a raw cast that bypasses
      // the generic type check, the phone provider. Providers are passed rather than their values,
      // so nothing is created here, and the four lines can run in any order once those two
      // providers are assigned.
      this.groupCallVMProvider = GroupCallVM_Factory.create(provideCPhoneModelProvider, (Provider) provideCPhoneProvider);
      this.incomingPhoneCallVMProvider = IncomingPhoneCallVM_Factory.create(provideCPhoneModelProvider, (Provider) provideCPhoneProvider);
      this.phoneCallVMProvider = PhoneCallVM_Factory.create(provideCPhoneModelProvider, (Provider) provideCPhoneProvider);
      this.videoCallVMProvider = VideoCallVM_Factory.create(provideCPhoneModelProvider, (Provider) provideCPhoneProvider);
      // Builds a provider of a four-entry map keyed by view-model class, where each value is that
      // class's provider rather than an instance. The size hint 4 matches the four put calls. The
      // resulting ViewModelFactory is scoped, so every fragment that asks for one receives the
      // same factory and the same map. A view-model class not used as a key here has no provider
      // in this map.
      this.viewModelFactoryProvider = DoubleCheck.provider(ViewModelFactory_Factory.create(MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(4).put(GroupCallVM.class, (Provider) groupCallVMProvider).put(IncomingPhoneCallVM.class, (Provider) incomingPhoneCallVMProvider).put(PhoneCallVM.class, (Provider) phoneCallVMProvider).put(VideoCallVM.class, (Provider) videoCallVMProvider).build()));
   }

   /**
    * Entry point for the application object; it runs the full member injection below. A second
    * call would reassign the same scoped instances but build new dispatcher objects.
    */
   @Override
   public void inject(CPhoneApp cPhoneApp) {
      injectCPhoneApp(cPhoneApp);
   }

   /**
    * The transport, both models and the phone are injected through component methods like these
    * rather than through subcomponents. Whoever holds the component decides when they run, and
    * each one writes only the fields set by its inject helper below.
    */
   @Override
   public void inject(CPTransport cPTransport) {
      injectCPTransport(cPTransport);
   }

   @Override
   public void inject(CPhoneModel cPhoneModel) {
      injectCPhoneModel(cPhoneModel);
   }

   @Override
   public void inject(CPhone cPhone) {
      injectCPhone(cPhone);
   }

   @Override
   public void inject(ChatModel chatModel) {
      injectChatModel(chatModel);
   }

   /**
    * Order of steps: the five framework-level dispatchers are set, setInjected records that this
    * injection ran, and then the support-fragment dispatcher and the app's own fields are filled.
    * If the get() calls here are the first requests made to the component, they are the ones that
    * construct the model, phone, chat model, settings and ringtone, together with whatever those
    * pull in.
    */
   private CPhoneApp injectCPhoneApp(CPhoneApp instance) {
      DaggerApplication_MembersInjector.injectActivityInjector(instance, getActivityInjector());
      DaggerApplication_MembersInjector.injectBroadcastReceiverInjector(instance, getBroadcastReceiverInjector());
      DaggerApplication_MembersInjector.injectFragmentInjector(instance, getFrameworkFragmentInjector());
      DaggerApplication_MembersInjector.injectServiceInjector(instance, getServiceInjector());
      DaggerApplication_MembersInjector.injectContentProviderInjector(instance, getContentProviderInjector());
      // Marks the application as injected, after all five dispatchers above have been assigned.
      DaggerApplication_MembersInjector.injectSetInjected(instance);
      // Uses the support-library DaggerApplication members injector, a different class from the
      // one imported above under the same simple name, so it is written fully qualified.
      dagger.android.support.DaggerApplication_MembersInjector.injectSupportFragmentInjector(instance, getSupportFragmentInjector());
      // Hands the application this component, so code holding the application can later reach the
      // inject methods for the transport, the models and the phone.
      CPhoneApp_MembersInjector.injectAppComponent(instance, this);
      // The model is requested before the chat model. Because the chat model's factory takes the
      // model provider, the chat-model line would build the model anyway if it ran first; this
      // order simply makes it explicit.
      CPhoneApp_MembersInjector.injectModel(instance, provideCPhoneModelProvider.get());
      CPhoneApp_MembersInjector.injectPhone(instance, provideCPhoneProvider.get());
      CPhoneApp_MembersInjector.injectChatModel(instance, provideChatModelProvider.get());
      CPhoneApp_MembersInjector.injectSettings(instance, provideSettingsProvider.get());
      CPhoneApp_MembersInjector.injectRingtone(instance, provideRingtoneProvider.get());
      return instance;
   }

   /**
    * Every field receives a Lazy rather than a value. DoubleCheck.lazy defers the provider's get()
    * until the transport first calls Lazy.get(), and then returns the same object each time. The
    * model and chat-model factories both take the transport provider, so resolving them eagerly
    * here could require a transport before this injection has returned. The Lazy wrappers postpone
    * that until first use.
    */
   private CPTransport injectCPTransport(CPTransport instance) {
      CPTransport_MembersInjector.injectModel(instance, DoubleCheck.lazy(provideCPhoneModelProvider));
      CPTransport_MembersInjector.injectChatHandler(instance, DoubleCheck.lazy(provideChatModelProvider));
      CPTransport_MembersInjector.injectPhoneHandler(instance, DoubleCheck.lazy(provideCPhoneProvider));
      return instance;
   }

   /**
    * The chat model comes in as a Lazy. The chat model's factory takes the model provider, so an
    * eager get() here could ask for the model while it is still being set up. The Lazy defers that
    * request until the model first reads the field.
    */
   private CPhoneModel injectCPhoneModel(CPhoneModel instance) {
      CPhoneModel_MembersInjector.injectChatModel(instance, DoubleCheck.lazy(provideChatModelProvider));
      return instance;
   }

   /**
    * Both the model and the chat model are deferred until first use. Each Lazy caches its result
    * after the first get(), and because the providers are scoped, that result is the same instance
    * the rest of the app receives.
    */
   private CPhone injectCPhone(CPhone instance) {
      CPhone_MembersInjector.injectPhoneModel(instance, DoubleCheck.lazy(provideCPhoneModelProvider));
      CPhone_MembersInjector.injectChatModel(instance, DoubleCheck.lazy(provideChatModelProvider));
      return instance;
   }

   /**
    * The phone is fetched eagerly here, without a Lazy. The phone factory's inputs are the app,
    * transport, repository and ringtone providers, and none of them is the chat-model provider.
    */
   private ChatModel injectChatModel(ChatModel instance) {
      ChatModel_MembersInjector.injectPhone(instance, provideCPhoneProvider.get());
      return instance;
   }

   /**
    * Builder for MainActivity's subcomponent. The activity dispatcher gets it from
    * mainActivitySubcomponentBuilderProvider, seeds it with the activity and builds it.
    * seedInstance rejects null through Preconditions.checkNotNull, and build() throws
    * IllegalStateException if seedInstance was never called. Every nested builder below follows
    * this same contract for its own class.
    */
   private final class MainActivitySubcomponentBuilder extends ActivityModule_ContributeMainActivity.MainActivitySubcomponent.Builder {
      private MainActivity seedInstance;

      @Override
      public ActivityModule_ContributeMainActivity.MainActivitySubcomponent build() {
         // Guards against building before seeding. The error message names the class that was
         // expected.
         if (seedInstance == null) {
           throw new IllegalStateException(MainActivity.class.getCanonicalName() + " must be set");
         }
         return new MainActivitySubcomponentImpl(this);
      }

      @Override
      public void seedInstance(MainActivity instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
   }

   /**
    * Adds no bindings of its own: injection reads the outer component's fields, so the activity
    * gets the same model, chat model, phone and settings objects as the application.
    */
   private final class MainActivitySubcomponentImpl implements ActivityModule_ContributeMainActivity.MainActivitySubcomponent {
      private MainActivitySubcomponentImpl(MainActivitySubcomponentBuilder builder) {
      }

      @Override
      public void inject(MainActivity activity) {
        injectMainActivity(activity);
      }

      private MainActivity injectMainActivity(MainActivity instance) {
        // Giving the activity both fragment dispatchers lets fragments attached to it ask the
        // activity for injection. The framework-fragment map is empty, so only support fragments
        // listed in the 22-entry map can succeed.
        DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(instance, getSupportFragmentInjector());
        DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(instance, getFrameworkFragmentInjector());
        MainActivity_MembersInjector.injectModel(instance, provideCPhoneModelProvider.get());
        MainActivity_MembersInjector.injectChatModel(instance, provideChatModelProvider.get());
        MainActivity_MembersInjector.injectPhone(instance, provideCPhoneProvider.get());
        MainActivity_MembersInjector.injectSettings(instance, provideSettingsProvider.get());
        return instance;
      }
   }

   /**
    * Same seed-then-build contract as the main activity's builder; the incoming-call activity
    * dispatcher key leads here.
    */
   private final class IncomingPhoneCallActivitySubcomponentBuilder extends ActivityModule_ContributeIncomingPhoneCallActivity.IncomingPhoneCallActivitySubcomponent.Builder {
      private IncomingPhoneCallActivity seedInstance;

      @Override
      public ActivityModule_ContributeIncomingPhoneCallActivity.IncomingPhoneCallActivitySubcomponent build() {
         if (seedInstance == null) {
           throw new IllegalStateException(IncomingPhoneCallActivity.class.getCanonicalName() + " must be set");
         }
         return new IncomingPhoneCallActivitySubcomponentImpl(this);
      }

      @Override
      public void seedInstance(IncomingPhoneCallActivity instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
   }

   /**
    * No state of its own; it exists only to run the injection below against the shared providers.
    */
   private final class IncomingPhoneCallActivitySubcomponentImpl implements ActivityModule_ContributeIncomingPhoneCallActivity.IncomingPhoneCallActivitySubcomponent {
      private IncomingPhoneCallActivitySubcomponentImpl(IncomingPhoneCallActivitySubcomponentBuilder builder) {
      }

      @Override
      public void inject(IncomingPhoneCallActivity activity) {
        injectIncomingPhoneCallActivity(activity);
      }

      private IncomingPhoneCallActivity injectIncomingPhoneCallActivity(IncomingPhoneCallActivity instance) {
        DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(instance, getSupportFragmentInjector());
        DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(instance, getFrameworkFragmentInjector());
        // Apart from the two fragment dispatchers, the phone is the only shared object this
        // activity receives.
        IncomingPhoneCallActivity_MembersInjector.injectPhone(instance, provideCPhoneProvider.get());
        return instance;
      }
   }

   /**
    * Reached through the single-entry receiver map, so this is the only receiver builder the
    * application's dispatcher can create.
    */
   private final class BootUpReceiverSubcomponentBuilder extends ActivityModule_ContributeBootUpReceiver.BootUpReceiverSubcomponent.Builder {
      private BootUpReceiver seedInstance;

      @Override
      public ActivityModule_ContributeBootUpReceiver.BootUpReceiverSubcomponent build() {
         if (seedInstance == null) {
           throw new IllegalStateException(BootUpReceiver.class.getCanonicalName() + " must be set");
         }
         return new BootUpReceiverSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(BootUpReceiver instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
   }

   /**
    * The receiver subcomponent keeps no state and exposes nothing beyond inject.
    */
   private final class BootUpReceiverSubcomponentImpl implements ActivityModule_ContributeBootUpReceiver.BootUpReceiverSubcomponent {
      private BootUpReceiverSubcomponentImpl(BootUpReceiverSubcomponentBuilder builder) {
      }

      @Override
      public void inject(BootUpReceiver receiver) {
        injectBootUpReceiver(receiver);
      }

      private BootUpReceiver injectBootUpReceiver(BootUpReceiver instance) {
        // If the receiver is injected before anything else has asked for the model, this get()
        // builds the model together with its settings, repository, ringtone and transport.
        BootUpReceiver_MembersInjector.injectModel(instance, provideCPhoneModelProvider.get());
        return instance;
      }
   }

   /**
    * The only service builder reachable from the service dispatcher; a missing seed fails build()
    * as it does for the other builders.
    */
   private final class CPhoneServiceSubcomponentBuilder extends ActivityModule_ContributeCPhoneService.CPhoneServiceSubcomponent.Builder {
      private CPhoneService seedInstance;

      @Override
      public ActivityModule_ContributeCPhoneService.CPhoneServiceSubcomponent build() {
         if (seedInstance == null) {
           throw new IllegalStateException(CPhoneService.class.getCanonicalName() + " must be set");
         }
         return new CPhoneServiceSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(CPhoneService instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
   }

   /**
    * The service subcomponent reads every value from the outer component's scoped providers.
    */
   private final class CPhoneServiceSubcomponentImpl implements ActivityModule_ContributeCPhoneService.CPhoneServiceSubcomponent {
      private CPhoneServiceSubcomponentImpl(CPhoneServiceSubcomponentBuilder builder) {
      }

      @Override
      public void inject(CPhoneService service) {
        injectCPhoneService(service);
      }

      /**
       * The service receives all five shared objects it uses as the same instances the application
       * and MainActivity hold, because every one comes from a DoubleCheck provider.
       */
      private CPhoneService injectCPhoneService(CPhoneService instance) {
        CPhoneService_MembersInjector.injectModel(instance, provideCPhoneModelProvider.get());
        CPhoneService_MembersInjector.injectPhone(instance, provideCPhoneProvider.get());
        CPhoneService_MembersInjector.injectChatModel(instance, provideChatModelProvider.get());
        CPhoneService_MembersInjector.injectSettings(instance, provideSettingsProvider.get());
        CPhoneService_MembersInjector.injectRingtone(instance, provideRingtoneProvider.get());
        return instance;
      }
   }

   /**
    * Support-fragment builder reached through the AboutFragment key of the 22-entry map.
    */
   private final class AboutFragmentSubcomponentBuilder extends ActivityModule_ContributeAboutFragment.AboutFragmentSubcomponent.Builder {
      private AboutFragment seedInstance;

      @Override
      public ActivityModule_ContributeAboutFragment.AboutFragmentSubcomponent build() {
         if (seedInstance == null) {
           throw new IllegalStateException(AboutFragment.class.getCanonicalName() + " must be set");
         }
         return new AboutFragmentSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(AboutFragment instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
   }

   /**
    * Carries no bindings; like the other fragment subcomponents it borrows the outer component's
    * providers.
    */
   private final class AboutFragmentSubcomponentImpl implements ActivityModule_ContributeAboutFragment.AboutFragmentSubcomponent {
      private AboutFragmentSubcomponentImpl(AboutFragmentSubcomponentBuilder builder) {
      }

      @Override
      public void inject(AboutFragment fragment) {
        injectAboutFragment(fragment);
      }

      /**
       * The child-fragment injector is set first, so fragments nested inside this one can be
       * injected from the same map. The only shared object this fragment receives is the model.
       */
      private AboutFragment injectAboutFragment(AboutFragment instance) {
        DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, getSupportFragmentInjector());
        AboutFragment_MembersInjector.injectModel(instance, provideCPhoneModelProvider.get());
        return instance;
      }
   }

   /**
    * Builder for the account-settings fragment, keyed under AccountSettingsFragment in the support
    * map.
    */
   private final class AccountSettingsFragmentSubcomponentBuilder extends ActivityModule_ContributeAccountSettingsFragment.AccountSettingsFragmentSubcomponent.Builder {
      private AccountSettingsFragment seedInstance;

      @Override
      public ActivityModule_ContributeAccountSettingsFragment.AccountSettingsFragmentSubcomponent build() {
         if (seedInstance == null) {
           throw new IllegalStateException(AccountSettingsFragment.class.getCanonicalName() + " must be set");
         }
         return new AccountSettingsFragmentSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(AccountSettingsFragment instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
   }

   /**
    * No local state; injection draws on the component's scoped model and settings providers.
    */
   private final class AccountSettingsFragmentSubcomponentImpl implements ActivityModule_ContributeAccountSettingsFragment.AccountSettingsFragmentSubcomponent {
      private AccountSettingsFragmentSubcomponentImpl(AccountSettingsFragmentSubcomponentBuilder builder) {
      }

      @Override
      public void inject(AccountSettingsFragment fragment) {
        injectAccountSettingsFragment(fragment);
      }

      /**
       * This fragment receives the same settings instance as the application, service and main
       * activity, so settings changes made through it are visible to them.
       */
      private AccountSettingsFragment injectAccountSettingsFragment(AccountSettingsFragment instance) {
        DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, getSupportFragmentInjector());
        AccountSettingsFragment_MembersInjector.injectModel(instance, provideCPhoneModelProvider.get());
        AccountSettingsFragment_MembersInjector.injectSettings(instance, provideSettingsProvider.get());
        return instance;
      }
   }

   /**
    * Builder reached through the AccountsFragment key.
    */
   private final class AccountsFragmentSubcomponentBuilder extends ActivityModule_ContributeAccountsFragment.AccountsFragmentSubcomponent.Builder {
      private AccountsFragment seedInstance;

      @Override
      public ActivityModule_ContributeAccountsFragment.AccountsFragmentSubcomponent build() {
         if (seedInstance == null) {
           throw new IllegalStateException(AccountsFragment.class.getCanonicalName() + " must be set");
         }
         return new AccountsFragmentSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(AccountsFragment instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
   }

   /**
    * Stateless subcomponent; each inject call reads the shared providers afresh.
    */
   private final class AccountsFragmentSubcomponentImpl implements ActivityModule_ContributeAccountsFragment.AccountsFragmentSubcomponent {
      private AccountsFragmentSubcomponentImpl(AccountsFragmentSubcomponentBuilder builder) {
      }

      @Override
      public void inject(AccountsFragment fragment) {
        injectAccountsFragment(fragment);
      }

      /**
       * Receives the model and the shared settings, matching what the account-settings fragment
       * gets.
       */
      private AccountsFragment injectAccountsFragment(AccountsFragment instance) {
        DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, getSupportFragmentInjector());
        AccountsFragment_MembersInjector.injectModel(instance, provideCPhoneModelProvider.get());
        AccountsFragment_MembersInjector.injectSettings(instance, provideSettingsProvider.get());
        return instance;
      }
   }

   /**
    * Builder reached through the ChatFragment key.
    */
   private final class ChatFragmentSubcomponentBuilder extends ActivityModule_ContributeChatFragment.ChatFragmentSubcomponent.Builder {
      private ChatFragment seedInstance;

      @Override
      public ActivityModule_ContributeChatFragment.ChatFragmentSubcomponent build() {
         if (seedInstance == null) {
           throw new IllegalStateException(ChatFragment.class.getCanonicalName() + " must be set");
         }
         return new ChatFragmentSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(ChatFragment instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
   }

   /**
    * Stateless subcomponent backed by the outer component's scoped providers.
    */
   private final class ChatFragmentSubcomponentImpl implements ActivityModule_ContributeChatFragment.ChatFragmentSubcomponent {
      private ChatFragmentSubcomponentImpl(ChatFragmentSubcomponentBuilder builder) {
      }

      @Override
      public void inject(ChatFragment fragment) {
        injectChatFragment(fragment);
      }

      /**
       * Receives the chat model, model and phone. If the chat model has not been created yet, its
       * get() also builds the model, because the chat model's factory depends on the model
       * provider.
       */
      private ChatFragment injectChatFragment(ChatFragment instance) {
        DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, getSupportFragmentInjector());
        ChatFragment_MembersInjector.injectChatModel(instance, provideChatModelProvider.get());
        ChatFragment_MembersInjector.injectModel(instance, provideCPhoneModelProvider.get());
        ChatFragment_MembersInjector.injectPhone(instance, provideCPhoneProvider.get());
        return instance;
      }
   }

   /**
    * Builder reached through the ChatListFragment key.
    */
   private final class ChatListFragmentSubcomponentBuilder extends ActivityModule_ContributeChatListFragment.ChatListFragmentSubcomponent.Builder {
      private ChatListFragment seedInstance;

      @Override
      public ActivityModule_ContributeChatListFragment.ChatListFragmentSubcomponent build() {
         if (seedInstance == null) {
           throw new IllegalStateException(ChatListFragment.class.getCanonicalName() + " must be set");
         }
         return new ChatListFragmentSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(ChatListFragment instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
   }

   /**
    * Stateless; it relies entirely on the enclosing component.
    */
   private final class ChatListFragmentSubcomponentImpl implements ActivityModule_ContributeChatListFragment.ChatListFragmentSubcomponent {
      private ChatListFragmentSubcomponentImpl(ChatListFragmentSubcomponentBuilder builder) {
      }

      @Override
      public void inject(ChatListFragment fragment) {
        injectChatListFragment(fragment);
      }

      /**
       * Receives the chat model and the model. Both are scoped, so they are the instances the chat
       * fragment sees as well.
       */
      private ChatListFragment injectChatListFragment(ChatListFragment instance) {
        DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, getSupportFragmentInjector());
        ChatListFragment_MembersInjector.injectChatModel(instance, provideChatModelProvider.get());
        ChatListFragment_MembersInjector.injectModel(instance, provideCPhoneModelProvider.get());
        return instance;
      }
   }

   /**
    * Builder reached through the ContactSettingsScreenFragment key.
    */
   private final class ContactSettingsScreenFragmentSubcomponentBuilder extends ActivityModule_ContributeContactSettingsScreenFragment.ContactSettingsScreenFragmentSubcomponent.Builder {
      private ContactSettingsScreenFragment seedInstance;

      @Override
      public ActivityModule_ContributeContactSettingsScreenFragment.ContactSettingsScreenFragmentSubcomponent build() {
         if (seedInstance == null) {
           throw new IllegalStateException(ContactSettingsScreenFragment.class.getCanonicalName() + " must be set");
         }
         return new ContactSettingsScreenFragmentSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(ContactSettingsScreenFragment instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
   }

   /**
    * Holds no bindings or state of its own.
    */
   private final class ContactSettingsScreenFragmentSubcomponentImpl implements ActivityModule_ContributeContactSettingsScreenFragment.ContactSettingsScreenFragmentSubcomponent {
      private ContactSettingsScreenFragmentSubcomponentImpl(ContactSettingsScreenFragmentSubcomponentBuilder builder) {
      }

      @Override
      public void inject(ContactSettingsScreenFragment fragment) {
        injectContactSettingsScreenFragment(fragment);
      }

      /**
       * Only the model is injected, after the child-fragment injector.
       */
      private ContactSettingsScreenFragment injectContactSettingsScreenFragment(ContactSettingsScreenFragment instance) {
        DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, getSupportFragmentInjector());
        ContactSettingsScreenFragment_MembersInjector.injectModel(instance, provideCPhoneModelProvider.get());
        return instance;
      }
   }

   /**
    * Builder reached through the ContactsFragment key.
    */
   private final class ContactsFragmentSubcomponentBuilder extends ActivityModule_ContributeContactsFragment.ContactsFragmentSubcomponent.Builder {
      private ContactsFragment seedInstance;

      @Override
      public ActivityModule_ContributeContactsFragment.ContactsFragmentSubcomponent build() {
         if (seedInstance == null) {
           throw new IllegalStateException(ContactsFragment.class.getCanonicalName() + " must be set");
         }
         return new ContactsFragmentSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(ContactsFragment instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
   }

   /**
    * Stateless subcomponent over the outer component's providers.
    */
   private final class ContactsFragmentSubcomponentImpl implements ActivityModule_ContributeContactsFragment.ContactsFragmentSubcomponent {
      private ContactsFragmentSubcomponentImpl(ContactsFragmentSubcomponentBuilder builder) {
      }

      @Override
      public void inject(ContactsFragment fragment) {
        injectContactsFragment(fragment);
      }

      /**
       * Receives the model and the phone, both shared across the app.
       */
      private ContactsFragment injectContactsFragment(ContactsFragment instance) {
        DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, getSupportFragmentInjector());
        ContactsFragment_MembersInjector.injectModel(instance, provideCPhoneModelProvider.get());
        ContactsFragment_MembersInjector.injectPhone(instance, provideCPhoneProvider.get());
        return instance;
      }
   }

   /**
    * Builder reached through the ContactsSelectFragment key.
    */
   private final class ContactsSelectFragmentSubcomponentBuilder extends ActivityModule_ContributeContactsSelectFragment.ContactsSelectFragmentSubcomponent.Builder {
      private ContactsSelectFragment seedInstance;

      @Override
      public ActivityModule_ContributeContactsSelectFragment.ContactsSelectFragmentSubcomponent build() {
         if (seedInstance == null) {
           throw new IllegalStateException(ContactsSelectFragment.class.getCanonicalName() + " must be set");
         }
         return new ContactsSelectFragmentSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(ContactsSelectFragment instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
   }

   /**
    * Stateless; all values come from the enclosing component.
    */
   private final class ContactsSelectFragmentSubcomponentImpl implements ActivityModule_ContributeContactsSelectFragment.ContactsSelectFragmentSubcomponent {
      private ContactsSelectFragmentSubcomponentImpl(ContactsSelectFragmentSubcomponentBuilder builder) {
      }

      @Override
      public void inject(ContactsSelectFragment fragment) {
        injectContactsSelectFragment(fragment);
      }

      /**
       * Receives the phone, the model and the chat model. Requesting the phone first does not
       * create the model, since the phone factory's inputs do not include the model provider.
       */
      private ContactsSelectFragment injectContactsSelectFragment(ContactsSelectFragment instance) {
        DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, getSupportFragmentInjector());
        ContactsSelectFragment_MembersInjector.injectPhone(instance, provideCPhoneProvider.get());
        ContactsSelectFragment_MembersInjector.injectModel(instance, provideCPhoneModelProvider.get());
        ContactsSelectFragment_MembersInjector.injectChatModel(instance, provideChatModelProvider.get());
        return instance;
      }
   }

   /**
    * Builder reached through the SearchContactsFragment key.
    */
   private final class SearchContactsFragmentSubcomponentBuilder extends ActivityModule_ContributeSearchContactsFragment.SearchContactsFragmentSubcomponent.Builder {
      private SearchContactsFragment seedInstance;

      @Override
      public ActivityModule_ContributeSearchContactsFragment.SearchContactsFragmentSubcomponent build() {
         if (seedInstance == null) {
           throw new IllegalStateException(SearchContactsFragment.class.getCanonicalName() + " must be set");
         }
         return new SearchContactsFragmentSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(SearchContactsFragment instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
   }

   /**
    * No local bindings.
    */
   private final class SearchContactsFragmentSubcomponentImpl implements ActivityModule_ContributeSearchContactsFragment.SearchContactsFragmentSubcomponent {
      private SearchContactsFragmentSubcomponentImpl(SearchContactsFragmentSubcomponentBuilder builder) {
      }

      @Override
      public void inject(SearchContactsFragment fragment) {
        injectSearchContactsFragment(fragment);
      }

      /**
       * Receives the model and the chat model.
       */
      private SearchContactsFragment injectSearchContactsFragment(SearchContactsFragment instance) {
        DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, getSupportFragmentInjector());
        SearchContactsFragment_MembersInjector.injectModel(instance, provideCPhoneModelProvider.get());
        SearchContactsFragment_MembersInjector.injectChatModel(instance, provideChatModelProvider.get());
        return instance;
      }
   }

   /**
    * Builder reached through the IncomingPhoneCallFragment key.
    */
   private final class IncomingPhoneCallFragmentSubcomponentBuilder extends ActivityModule_ContributeIncomingPhoneCallFragment.IncomingPhoneCallFragmentSubcomponent.Builder {
      private IncomingPhoneCallFragment seedInstance;

      @Override
      public ActivityModule_ContributeIncomingPhoneCallFragment.IncomingPhoneCallFragmentSubcomponent build() {
         if (seedInstance == null) {
           throw new IllegalStateException(IncomingPhoneCallFragment.class.getCanonicalName() + " must be set");
         }
         return new IncomingPhoneCallFragmentSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(IncomingPhoneCallFragment instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
   }

   /**
    * Stateless subcomponent over the shared providers.
    */
   private final class IncomingPhoneCallFragmentSubcomponentImpl implements ActivityModule_ContributeIncomingPhoneCallFragment.IncomingPhoneCallFragmentSubcomponent {
      private IncomingPhoneCallFragmentSubcomponentImpl(IncomingPhoneCallFragmentSubcomponentBuilder builder) {
      }

      @Override
      public void inject(IncomingPhoneCallFragment fragment) {
        injectIncomingPhoneCallFragment(fragment);
      }

      /**
       * Unlike the phone-call and video-call fragments, this one receives the model and the phone
       * directly as well as the view-model factory. The factory is the single scoped instance
       * built in initialize().
       */
      private IncomingPhoneCallFragment injectIncomingPhoneCallFragment(IncomingPhoneCallFragment instance) {
        DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, getSupportFragmentInjector());
        IncomingPhoneCallFragment_MembersInjector.injectModel(instance, provideCPhoneModelProvider.get());
        IncomingPhoneCallFragment_MembersInjector.injectPhone(instance, provideCPhoneProvider.get());
        IncomingPhoneCallFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
        return instance;
      }
   }

   /**
    * Builder reached through the PhoneCallFragment key.
    */
   private final class PhoneCallFragmentSubcomponentBuilder extends ActivityModule_ContributePhoneCallFragment.PhoneCallFragmentSubcomponent.Builder {
      private PhoneCallFragment seedInstance;

      @Override
      public ActivityModule_ContributePhoneCallFragment.PhoneCallFragmentSubcomponent build() {
         if (seedInstance == null) {
           throw new IllegalStateException(PhoneCallFragment.class.getCanonicalName() + " must be set");
         }
         return new PhoneCallFragmentSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(PhoneCallFragment instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
   }

   /**
    * No state; only the scoped view-model factory is read.
    */
   private final class PhoneCallFragmentSubcomponentImpl implements ActivityModule_ContributePhoneCallFragment.PhoneCallFragmentSubcomponent {
      private PhoneCallFragmentSubcomponentImpl(PhoneCallFragmentSubcomponentBuilder builder) {
      }

      @Override
      public void inject(PhoneCallFragment fragment) {
        injectPhoneCallFragment(fragment);
      }

      /**
       * Receives only the view-model factory. Whatever model or phone access the fragment has goes
       * through view models whose providers were built from the model and phone providers in
       * initialize().
       */
      private PhoneCallFragment injectPhoneCallFragment(PhoneCallFragment instance) {
        DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, getSupportFragmentInjector());
        PhoneCallFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
        return instance;
      }
   }

   /**
    * Builder reached through the VideoCallFragment key.
    */
   private final class VideoCallFragmentSubcomponentBuilder extends ActivityModule_ContributeVideoCallFragment.VideoCallFragmentSubcomponent.Builder {
      private VideoCallFragment seedInstance;

      @Override
      public ActivityModule_ContributeVideoCallFragment.VideoCallFragmentSubcomponent build() {
         if (seedInstance == null) {
           throw new IllegalStateException(VideoCallFragment.class.getCanonicalName() + " must be set");
         }
         return new VideoCallFragmentSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(VideoCallFragment instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
   }

   /**
    * Stateless subcomponent.
    */
   private final class VideoCallFragmentSubcomponentImpl implements ActivityModule_ContributeVideoCallFragment.VideoCallFragmentSubcomponent {
      private VideoCallFragmentSubcomponentImpl(VideoCallFragmentSubcomponentBuilder builder) {
      }

      @Override
      public void inject(VideoCallFragment fragment) {
        injectVideoCallFragment(fragment);
      }

      /**
       * Like the phone-call fragment, it receives only the shared view-model factory besides the
       * child injector.
       */
      private VideoCallFragment injectVideoCallFragment(VideoCallFragment instance) {
        DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, getSupportFragmentInjector());
        VideoCallFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
        return instance;
      }
   }

   /**
    * Builder reached through the LastCallsFragment key.
    */
   private final class LastCallsFragmentSubcomponentBuilder extends ActivityModule_ContributeLastCallsFragment.LastCallsFragmentSubcomponent.Builder {
      private LastCallsFragment seedInstance;

      @Override
      public ActivityModule_ContributeLastCallsFragment.LastCallsFragmentSubcomponent build() {
         if (seedInstance == null) {
           throw new IllegalStateException(LastCallsFragment.class.getCanonicalName() + " must be set");
         }
         return new LastCallsFragmentSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(LastCallsFragment instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
   }

   /**
    * No bindings of its own.
    */
   private final class LastCallsFragmentSubcomponentImpl implements ActivityModule_ContributeLastCallsFragment.LastCallsFragmentSubcomponent {
      private LastCallsFragmentSubcomponentImpl(LastCallsFragmentSubcomponentBuilder builder) {
      }

      @Override
      public void inject(LastCallsFragment fragment) {
        injectLastCallsFragment(fragment);
      }

      /**
       * Receives the model and the phone.
       */
      private LastCallsFragment injectLastCallsFragment(LastCallsFragment instance) {
        DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, getSupportFragmentInjector());
        LastCallsFragment_MembersInjector.injectModel(instance, provideCPhoneModelProvider.get());
        LastCallsFragment_MembersInjector.injectPhone(instance, provideCPhoneProvider.get());
        return instance;
      }
   }

   /**
    * Builder reached through the MainPagerFragment key.
    */
   private final class MainPagerFragmentSubcomponentBuilder extends ActivityModule_ContributeMainPagerFragment.MainPagerFragmentSubcomponent.Builder {
      private MainPagerFragment seedInstance;

      @Override
      public ActivityModule_ContributeMainPagerFragment.MainPagerFragmentSubcomponent build() {
         if (seedInstance == null) {
           throw new IllegalStateException(MainPagerFragment.class.getCanonicalName() + " must be set");
         }
         return new MainPagerFragmentSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(MainPagerFragment instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
   }

   /**
    * Stateless; it reads the outer component's providers.
    */
   private final class MainPagerFragmentSubcomponentImpl implements ActivityModule_ContributeMainPagerFragment.MainPagerFragmentSubcomponent {
      private MainPagerFragmentSubcomponentImpl(MainPagerFragmentSubcomponentBuilder builder) {
      }

      @Override
      public void inject(MainPagerFragment fragment) {
        injectMainPagerFragment(fragment);
      }

      /**
       * Receives the model, phone and chat model. Since the child-fragment injector comes from the
       * same 22-entry map, fragments hosted inside the pager are injected from that map too.
       */
      private MainPagerFragment injectMainPagerFragment(MainPagerFragment instance) {
        DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, getSupportFragmentInjector());
        MainPagerFragment_MembersInjector.injectModel(instance, provideCPhoneModelProvider.get());
        MainPagerFragment_MembersInjector.injectPhone(instance, provideCPhoneProvider.get());
        MainPagerFragment_MembersInjector.injectChatModel(instance, provideChatModelProvider.get());
        return instance;
      }
   }

   /**
    * Builder reached through the InviteFragment key.
    */
   private final class InviteFragmentSubcomponentBuilder extends ActivityModule_ContributeInviteFragment.InviteFragmentSubcomponent.Builder {
      private InviteFragment seedInstance;

      @Override
      public ActivityModule_ContributeInviteFragment.InviteFragmentSubcomponent build() {
         if (seedInstance == null) {
           throw new IllegalStateException(InviteFragment.class.getCanonicalName() + " must be set");
         }
         return new InviteFragmentSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(InviteFragment instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
   }

   /**
    * No local state.
    */
   private final class InviteFragmentSubcomponentImpl implements ActivityModule_ContributeInviteFragment.InviteFragmentSubcomponent {
      private InviteFragmentSubcomponentImpl(InviteFragmentSubcomponentBuilder builder) {
      }

      @Override
      public void inject(InviteFragment fragment) {
        injectInviteFragment(fragment);
      }

      /**
       * Receives the model and the chat model.
       */
      private InviteFragment injectInviteFragment(InviteFragment instance) {
        DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, getSupportFragmentInjector());
        InviteFragment_MembersInjector.injectModel(instance, provideCPhoneModelProvider.get());
        InviteFragment_MembersInjector.injectChatModel(instance, provideChatModelProvider.get());
        return instance;
      }
   }

   /**
    * Builder reached through the InviteJournalFragment key.
    */
   private final class InviteJournalFragmentSubcomponentBuilder extends ActivityModule_ContributeInviteJournalFragment.InviteJournalFragmentSubcomponent.Builder {
      private InviteJournalFragment seedInstance;

      @Override
      public ActivityModule_ContributeInviteJournalFragment.InviteJournalFragmentSubcomponent build() {
         if (seedInstance == null) {
           throw new IllegalStateException(InviteJournalFragment.class.getCanonicalName() + " must be set");
         }
         return new InviteJournalFragmentSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(InviteJournalFragment instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
   }

   /**
    * Stateless subcomponent.
    */
   private final class InviteJournalFragmentSubcomponentImpl implements ActivityModule_ContributeInviteJournalFragment.InviteJournalFragmentSubcomponent {
      private InviteJournalFragmentSubcomponentImpl(InviteJournalFragmentSubcomponentBuilder builder) {
      }

      @Override
      public void inject(InviteJournalFragment fragment) {
        injectInviteJournalFragment(fragment);
      }

      /**
       * Receives the same pair as InviteFragment: the model and the chat model.
       */
      private InviteJournalFragment injectInviteJournalFragment(InviteJournalFragment instance) {
        DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, getSupportFragmentInjector());
        InviteJournalFragment_MembersInjector.injectModel(instance, provideCPhoneModelProvider.get());
        InviteJournalFragment_MembersInjector.injectChatModel(instance, provideChatModelProvider.get());
        return instance;
      }
   }

   /**
    * Builder reached through the LoginFragment key.
    */
   private final class LoginFragmentSubcomponentBuilder extends ActivityModule_ContributeLoginFragment.LoginFragmentSubcomponent.Builder {
      private LoginFragment seedInstance;

      @Override
      public ActivityModule_ContributeLoginFragment.LoginFragmentSubcomponent build() {
         if (seedInstance == null) {
           throw new IllegalStateException(LoginFragment.class.getCanonicalName() + " must be set");
         }
         return new LoginFragmentSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(LoginFragment instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
   }

   /**
    * No bindings of its own.
    */
   private final class LoginFragmentSubcomponentImpl implements ActivityModule_ContributeLoginFragment.LoginFragmentSubcomponent {
      private LoginFragmentSubcomponentImpl(LoginFragmentSubcomponentBuilder builder) {
      }

      @Override
      public void inject(LoginFragment fragment) {
        injectLoginFragment(fragment);
      }

      /**
       * Only the model is injected. If login is the first thing the model is requested for, this
       * get() builds it along with its four dependencies.
       */
      private LoginFragment injectLoginFragment(LoginFragment instance) {
        DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, getSupportFragmentInjector());
        LoginFragment_MembersInjector.injectModel(instance, provideCPhoneModelProvider.get());
        return instance;
      }
   }

   /**
    * Builder reached through the RegistrationFragment key.
    */
   private final class RegistrationFragmentSubcomponentBuilder extends ActivityModule_ContributeRegistrationFragment.RegistrationFragmentSubcomponent.Builder {
      private RegistrationFragment seedInstance;

      @Override
      public ActivityModule_ContributeRegistrationFragment.RegistrationFragmentSubcomponent build() {
         if (seedInstance == null) {
           throw new IllegalStateException(RegistrationFragment.class.getCanonicalName() + " must be set");
         }
         return new RegistrationFragmentSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(RegistrationFragment instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
   }

   /**
    * Stateless subcomponent.
    */
   private final class RegistrationFragmentSubcomponentImpl implements ActivityModule_ContributeRegistrationFragment.RegistrationFragmentSubcomponent {
      private RegistrationFragmentSubcomponentImpl(RegistrationFragmentSubcomponentBuilder builder) {
      }

      @Override
      public void inject(RegistrationFragment fragment) {
        injectRegistrationFragment(fragment);
      }

      /**
       * Receives only the model, like LoginFragment.
       */
      private RegistrationFragment injectRegistrationFragment(RegistrationFragment instance) {
        DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, getSupportFragmentInjector());
        RegistrationFragment_MembersInjector.injectModel(instance, provideCPhoneModelProvider.get());
        return instance;
      }
   }

   /**
    * Builder reached through the ShareFragment key.
    */
   private final class ShareFragmentSubcomponentBuilder extends ActivityModule_ContributeShareFragment.ShareFragmentSubcomponent.Builder {
      private ShareFragment seedInstance;

      @Override
      public ActivityModule_ContributeShareFragment.ShareFragmentSubcomponent build() {
         if (seedInstance == null) {
           throw new IllegalStateException(ShareFragment.class.getCanonicalName() + " must be set");
         }
         return new ShareFragmentSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(ShareFragment instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
   }

   /**
    * No local state.
    */
   private final class ShareFragmentSubcomponentImpl implements ActivityModule_ContributeShareFragment.ShareFragmentSubcomponent {
      private ShareFragmentSubcomponentImpl(ShareFragmentSubcomponentBuilder builder) {
      }

      @Override
      public void inject(ShareFragment fragment) {
        injectShareFragment(fragment);
      }

      /**
       * Receives the model and the chat model.
       */
      private ShareFragment injectShareFragment(ShareFragment instance) {
        DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, getSupportFragmentInjector());
        ShareFragment_MembersInjector.injectModel(instance, provideCPhoneModelProvider.get());
        ShareFragment_MembersInjector.injectChatModel(instance, provideChatModelProvider.get());
        return instance;
      }
   }

   /**
    * Builder reached through the RecordDialog key of the support-fragment map, so this dialog is
    * dispatched like any other support fragment.
    */
   private final class RecordDialogSubcomponentBuilder extends ActivityModule_ContributeRecordDialog.RecordDialogSubcomponent.Builder {
      private RecordDialog seedInstance;

      @Override
      public ActivityModule_ContributeRecordDialog.RecordDialogSubcomponent build() {
         if (seedInstance == null) {
           throw new IllegalStateException(RecordDialog.class.getCanonicalName() + " must be set");
         }
         return new RecordDialogSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(RecordDialog instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
   }

   /**
    * Stateless subcomponent.
    */
   private final class RecordDialogSubcomponentImpl implements ActivityModule_ContributeRecordDialog.RecordDialogSubcomponent {
      private RecordDialogSubcomponentImpl(RecordDialogSubcomponentBuilder builder) {
      }

      @Override
      public void inject(RecordDialog dialog) {
        injectRecordDialog(dialog);
      }

      /**
       * The child injector is set through the dialog-fragment members injector rather than the
       * DaggerFragment one, matching the dialog's base type. The value is still the shared support
       * dispatcher. The chat model is the only shared object it receives.
       */
      private RecordDialog injectRecordDialog(RecordDialog instance) {
        DaggerAppCompatDialogFragment_MembersInjector.injectChildFragmentInjector(instance, getSupportFragmentInjector());
        RecordDialog_MembersInjector.injectChatModel(instance, provideChatModelProvider.get());
        return instance;
      }
   }

   /**
    * Builder reached through the GroupCallFragment key.
    */
   private final class GroupCallFragmentSubcomponentBuilder extends ActivityModule_ContributeGroupCallFragment.GroupCallFragmentSubcomponent.Builder {
      private GroupCallFragment seedInstance;

      @Override
      public ActivityModule_ContributeGroupCallFragment.GroupCallFragmentSubcomponent build() {
         if (seedInstance == null) {
           throw new IllegalStateException(GroupCallFragment.class.getCanonicalName() + " must be set");
         }
         return new GroupCallFragmentSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(GroupCallFragment instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
   }

   /**
    * No bindings of its own.
    */
   private final class GroupCallFragmentSubcomponentImpl implements ActivityModule_ContributeGroupCallFragment.GroupCallFragmentSubcomponent {
      private GroupCallFragmentSubcomponentImpl(GroupCallFragmentSubcomponentBuilder builder) {
      }

      @Override
      public void inject(GroupCallFragment fragment) {
        injectGroupCallFragment(fragment);
      }

      /**
       * Receives the model directly plus the shared view-model factory, whose map includes the
       * GroupCallVM provider.
       */
      private GroupCallFragment injectGroupCallFragment(GroupCallFragment instance) {
        DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, getSupportFragmentInjector());
        GroupCallFragment_MembersInjector.injectModel(instance, provideCPhoneModelProvider.get());
        GroupCallFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
        return instance;
      }
   }

   /**
    * Builder reached through the FileViewer key; FileViewer sits in the support-fragment map like
    * the fragments above.
    */
   private final class FileViewerSubcomponentBuilder extends ActivityModule_ContributeFileViewer.FileViewerSubcomponent.Builder {
      private FileViewer seedInstance;

      @Override
      public ActivityModule_ContributeFileViewer.FileViewerSubcomponent build() {
         if (seedInstance == null) {
           throw new IllegalStateException(FileViewer.class.getCanonicalName() + " must be set");
         }
         return new FileViewerSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(FileViewer instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
   }

   /**
    * Stateless subcomponent.
    */
   private final class FileViewerSubcomponentImpl implements ActivityModule_ContributeFileViewer.FileViewerSubcomponent {
      private FileViewerSubcomponentImpl(FileViewerSubcomponentBuilder builder) {
      }

      @Override
      public void inject(FileViewer viewer) {
        injectFileViewer(viewer);
      }

      /**
       * Injected through the DaggerFragment members injector, then given the model and the phone.
       */
      private FileViewer injectFileViewer(FileViewer instance) {
        DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, getSupportFragmentInjector());
        FileViewer_MembersInjector.injectModel(instance, provideCPhoneModelProvider.get());
        FileViewer_MembersInjector.injectPhone(instance, provideCPhoneProvider.get());
        return instance;
      }
   }

   /**
    * Root builder. It is static because no component exists yet when it is used. Each build() call
    * returns a separate component with its own set of singletons.
    */
   private static final class Builder extends CPAppComponent.Builder {
      private CPhoneApp seedInstance;

      @Override
      public CPAppComponent build() {
         // An unseeded build fails here, before initialize() could wrap a null application.
         if (seedInstance == null) {
           throw new IllegalStateException(CPhoneApp.class.getCanonicalName() + " must be set");
         }
         return new DaggerCPAppComponent(this);
      }

      /**
       * Stores the application after a null check. Calling it again replaces the stored app, and
       * the last value set before build() is the one the component uses.
       */
      @Override
      public void seedInstance(CPhoneApp app) {
        this.seedInstance = Preconditions.checkNotNull(app);
      }
   }
}
