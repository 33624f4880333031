/*
 * Populates a MainActivity with the two fragment injectors its DaggerAppCompatActivity base needs,
 * plus a PhoneModel, IChatModel, Phone and CPhoneSettings. Six providers are held; injectMembers
 * calls each once and assigns the result directly with no Lazy wrapping, so every dependency
 * exists once injection returns. The base-class fields are set first through
 * DaggerAppCompatActivity_MembersInjector, then the activity's own fields through the static
 * inject methods here.
 */
package com.bratabex.cphone.ui;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.data.CPhoneSettings;
import com.bratabex.cphone.model.IChatModel;
import com.bratabex.cphone.model.Phone;
import com.bratabex.cphone.model.PhoneModel;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  /**
   * Provider for the injector that dispatches to androidx Fragments hosted by this activity.
   */
  private final Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider;

  /**
   * Provider for the injector serving framework android.app.Fragment instances, told apart from
   * the androidx one by its fully qualified type.
   */
  private final Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider;

  private final Provider<PhoneModel> modelProvider;

  private final Provider<IChatModel> chatModelProvider;

  private final Provider<Phone> phoneProvider;

  private final Provider<CPhoneSettings> settingsProvider;

  public MainActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<PhoneModel> modelProvider, Provider<IChatModel> chatModelProvider,
      Provider<Phone> phoneProvider, Provider<CPhoneSettings> settingsProvider) {
    this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
    this.frameworkFragmentInjectorProvider = frameworkFragmentInjectorProvider;
    this.modelProvider = modelProvider;
    this.chatModelProvider = chatModelProvider;
    this.phoneProvider = phoneProvider;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<PhoneModel> modelProvider, Provider<IChatModel> chatModelProvider,
      Provider<Phone> phoneProvider, Provider<CPhoneSettings> settingsProvider) {
    return new MainActivity_MembersInjector(supportFragmentInjectorProvider, frameworkFragmentInjectorProvider, modelProvider, chatModelProvider, phoneProvider, settingsProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // The two base-class injections run before the app fields, so the fragment injectors are in
    // place even if a later provider throws.
    DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(instance, supportFragmentInjectorProvider.get());
    DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(instance, frameworkFragmentInjectorProvider.get());
    // These four values are fetched eagerly in this order, so a provider that throws stops
    // injection before the remaining fields are set.
    injectModel(instance, modelProvider.get());
    injectChatModel(instance, chatModelProvider.get());
    injectPhone(instance, phoneProvider.get());
    injectSettings(instance, settingsProvider.get());
  }

  public static void injectModel(MainActivity instance, PhoneModel model) {
    instance.model = model;
  }

  public static void injectChatModel(MainActivity instance, IChatModel chatModel) {
    instance.chatModel = chatModel;
  }

  public static void injectPhone(MainActivity instance, Phone phone) {
    instance.phone = phone;
  }

  public static void injectSettings(MainActivity instance, CPhoneSettings settings) {
    instance.settings = settings;
  }
}
