/*
 * Fills an AccountSettingsFragment's dependencies for Dagger. injectMembers pulls a child-fragment
 * injector, a PhoneModel and a CPhoneSettings from the providers stored at construction and writes
 * them into the fragment. The child-fragment injector goes through DaggerFragment_MembersInjector
 * first. The two fields are then set by the static setters, which other code can also call with
 * its own values.
 */
package com.bratabex.cphone.ui.acount;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.data.CPhoneSettings;
import com.bratabex.cphone.model.PhoneModel;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class AccountSettingsFragment_MembersInjector implements MembersInjector<AccountSettingsFragment> {

  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  private final Provider<PhoneModel> modelProvider;

  private final Provider<CPhoneSettings> settingsProvider;

  public AccountSettingsFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PhoneModel> modelProvider, Provider<CPhoneSettings> settingsProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.modelProvider = modelProvider;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<AccountSettingsFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PhoneModel> modelProvider, Provider<CPhoneSettings> settingsProvider) {
    return new AccountSettingsFragment_MembersInjector(
        childFragmentInjectorProvider, modelProvider, settingsProvider);}

  @Override
  public void injectMembers(AccountSettingsFragment instance) {
    // Each provider is asked for a value on every injectMembers call, so the fragment gets
    // whatever instance the binding supplies at that moment.
    DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
    injectModel(instance, modelProvider.get());
    injectSettings(instance, settingsProvider.get());
  }

  /**
   * Writes the field directly with no null check, so the field must not be private for this
   * assignment to compile.
   */
  public static void injectModel(AccountSettingsFragment instance, PhoneModel model) {
    instance.model = model;
  }

  public static void injectSettings(AccountSettingsFragment instance, CPhoneSettings settings) {
    instance.settings = settings;
  }
}
