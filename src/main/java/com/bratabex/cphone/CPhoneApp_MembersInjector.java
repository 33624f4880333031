/*
 * Fills the dependency fields of a CPhoneApp from Dagger providers and serves as its Dagger
 * MembersInjector. It holds twelve providers, one per injected value, and create and the
 * constructor only store them. On each injectMembers call, every provider's get() is called once
 * and the result is passed to a setter. The five dagger.android injectors of the base application
 * class are set first, then the support-fragment injector, then the app's own component, models,
 * settings and ringtone fields. Each public static inject method writes one field directly and can
 * also be called on its own.
 */
package com.bratabex.cphone;

import android.app.Activity;
import android.app.Fragment;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;

import com.bratabex.cphone.data.CPhoneSettings;
import com.bratabex.cphone.di.CPAppComponent;
import com.bratabex.cphone.model.IChatModel;
import com.bratabex.cphone.model.Phone;
import com.bratabex.cphone.model.PhoneModel;
import com.bratabex.cphone.ui.conversation.CPRingtone;

import dagger.MembersInjector;
import dagger.android.DaggerApplication_MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class CPhoneApp_MembersInjector implements MembersInjector<CPhoneApp> {
  /**
   * The providers for activities, broadcast receivers, android.app fragments, services and content
   * providers feed the base application class, not CPhoneApp's own fields.
   */
  private final Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider;

  private final Provider<DispatchingAndroidInjector<BroadcastReceiver>>
      broadcastReceiverInjectorProvider;

  private final Provider<DispatchingAndroidInjector<Fragment>> fragmentInjectorProvider;

  private final Provider<DispatchingAndroidInjector<Service>> serviceInjectorProvider;

  private final Provider<DispatchingAndroidInjector<ContentProvider>>
      contentProviderInjectorProvider;

  /**
   * This injector is for AndroidX fragments, separate from the android.app.Fragment one above, and
   * it is set through the support library's DaggerApplication members injector.
   */
  private final Provider<DispatchingAndroidInjector<androidx.fragment.app.Fragment>>
      supportFragmentInjectorProvider;

  /**
   * The remaining six providers feed fields declared on CPhoneApp itself.
   */
  private final Provider<CPAppComponent> appComponentProvider;

  private final Provider<PhoneModel> modelProvider;

  private final Provider<Phone> phoneProvider;

  private final Provider<IChatModel> chatModelProvider;

  private final Provider<CPhoneSettings> settingsProvider;

  private final Provider<CPRingtone> ringtoneProvider;

  /**
   * Only stores the providers and calls no get(), so building the injector creates none of the
   * dependencies.
   */
  public CPhoneApp_MembersInjector(
      Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider,
      Provider<DispatchingAndroidInjector<BroadcastReceiver>> broadcastReceiverInjectorProvider,
      Provider<DispatchingAndroidInjector<Fragment>> fragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<Service>> serviceInjectorProvider,
      Provider<DispatchingAndroidInjector<ContentProvider>> contentProviderInjectorProvider,
      Provider<DispatchingAndroidInjector<androidx.fragment.app.Fragment>>
          supportFragmentInjectorProvider,
      Provider<CPAppComponent> appComponentProvider,
      Provider<PhoneModel> modelProvider,
      Provider<Phone> phoneProvider,
      Provider<IChatModel> chatModelProvider,
      Provider<CPhoneSettings> settingsProvider,
      Provider<CPRingtone> ringtoneProvider) {
    this.activityInjectorProvider = activityInjectorProvider;
    this.broadcastReceiverInjectorProvider = broadcastReceiverInjectorProvider;
    this.fragmentInjectorProvider = fragmentInjectorProvider;
    this.serviceInjectorProvider = serviceInjectorProvider;
    this.contentProviderInjectorProvider = contentProviderInjectorProvider;
    this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
    this.appComponentProvider = appComponentProvider;
    this.modelProvider = modelProvider;
    this.phoneProvider = phoneProvider;
    this.chatModelProvider = chatModelProvider;
    this.settingsProvider = settingsProvider;
    this.ringtoneProvider = ringtoneProvider;
  }

  /**
   * Static factory that passes its twelve providers straight to the constructor in the same order.
   */
  public static MembersInjector<CPhoneApp> create(
      Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider,
      Provider<DispatchingAndroidInjector<BroadcastReceiver>> broadcastReceiverInjectorProvider,
      Provider<DispatchingAndroidInjector<Fragment>> fragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<Service>> serviceInjectorProvider,
      Provider<DispatchingAndroidInjector<ContentProvider>> contentProviderInjectorProvider,
      Provider<DispatchingAndroidInjector<androidx.fragment.app.Fragment>>
          supportFragmentInjectorProvider,
      Provider<CPAppComponent> appComponentProvider,
      Provider<PhoneModel> modelProvider,
      Provider<Phone> phoneProvider,
      Provider<IChatModel> chatModelProvider,
      Provider<CPhoneSettings> settingsProvider,
      Provider<CPRingtone> ringtoneProvider) {
    return new CPhoneApp_MembersInjector(activityInjectorProvider, broadcastReceiverInjectorProvider, fragmentInjectorProvider, serviceInjectorProvider, contentProviderInjectorProvider, supportFragmentInjectorProvider, appComponentProvider, modelProvider, phoneProvider, chatModelProvider, settingsProvider, ringtoneProvider);
  }

  @Override
  public void injectMembers(CPhoneApp instance) {
    // get() is called once per field on each injectMembers call, so injecting twice asks every
    // provider again; whether the same object comes back depends on the provider's scope.
    DaggerApplication_MembersInjector.injectActivityInjector(instance, activityInjectorProvider.get());
    DaggerApplication_MembersInjector.injectBroadcastReceiverInjector(instance, broadcastReceiverInjectorProvider.get());
    DaggerApplication_MembersInjector.injectFragmentInjector(instance, fragmentInjectorProvider.get());
    DaggerApplication_MembersInjector.injectServiceInjector(instance, serviceInjectorProvider.get());
    DaggerApplication_MembersInjector.injectContentProviderInjector(instance, contentProviderInjectorProvider.get());
    // Takes no value and runs after the five framework injectors are assigned; it records in the
    // DaggerApplication base class that injection has happened.
    DaggerApplication_MembersInjector.injectSetInjected(instance);
    // Fully qualified because the support library's DaggerApplication_MembersInjector has the same
    // simple name as the imported one.
    dagger.android.support.DaggerApplication_MembersInjector.injectSupportFragmentInjector(instance, supportFragmentInjectorProvider.get());
    // From here on the providers fill CPhoneApp's own fields, each with one provider.
    injectAppComponent(instance, appComponentProvider.get());
    injectModel(instance, modelProvider.get());
    injectPhone(instance, phoneProvider.get());
    injectChatModel(instance, chatModelProvider.get());
    injectSettings(instance, settingsProvider.get());
    injectRingtone(instance, ringtoneProvider.get());
  }

  /**
   * Writes the field directly, so the field must stay visible to this package and this class must
   * stay in CPhoneApp's package.
   */
  public static void injectAppComponent(CPhoneApp instance, CPAppComponent appComponent) {
    instance.appComponent = appComponent;
  }

  public static void injectModel(CPhoneApp instance, PhoneModel model) {
    instance.model = model;
  }

  public static void injectPhone(CPhoneApp instance, Phone phone) {
    instance.phone = phone;
  }

  public static void injectChatModel(CPhoneApp instance, IChatModel chatModel) {
    instance.chatModel = chatModel;
  }

  public static void injectSettings(CPhoneApp instance, CPhoneSettings settings) {
    instance.settings = settings;
  }

  public static void injectRingtone(CPhoneApp instance, CPRingtone ringtone) {
    instance.ringtone = ringtone;
  }
}
